/*
 * Holds the device's lowercased manufacturer name, lowercase vendor names to compare it with, and
 * a MIUI version-name key string.
 */
package tv.athena.util.permissions.helper

internal object PhoneManufacturer {
    val MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase()
    var HUAWEI = "huawei"
        private set
    var XIAOMI = "xiaomi"
        private set
    var OPPO = "oppo"
        private set
    var VIVO = "vivo"
        private set
    var MEIZU = "meizu"
        private set
    var MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        private set
}
