#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources that are in the build, unpacks the
# androidx AARs, compiles all resources with Debian's aapt into R classes and a resource apk, and
# writes the test_config.properties that Robolectric reads them from.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

# 1. Sources: src/main/java less the files that scripts/excluded-sources.txt names.
rm -rf "$target/main-src"
mkdir -p "$target/main-src"
cp -r "$base/src/main/java/." "$target/main-src/"
while IFS= read -r line; do
  line=${line%%#*}
  line=$(echo "$line" | xargs)
  [ -n "$line" ] && rm -rf "$target/main-src/$line"
done < "$base/scripts/excluded-sources.txt"

# 2. AARs: classes onto the class path, resources beside the app's.
aars=$target/aars
unpacked=$target/aar-unpacked
mkdir -p "$target/classes" "$unpacked"
packages=()
res_args=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt takes <item type="id"/> but not <id/>.
      find "$dir/res" -name '*.xml' -path '*values*' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done

# 3. Resources: the app's R namespaces and each library's, one resource apk.
packages+=(com.midaza.push com.dalvovio.push com.ui.component4 com.dalvovio.share com.widget com.dalvovio.iap com.anythink.flutter)
extra=$(IFS=:; echo "${packages[*]}")
gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# 4. Where Robolectric finds the manifest and resources.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.prirara.vstyle
PROPS
