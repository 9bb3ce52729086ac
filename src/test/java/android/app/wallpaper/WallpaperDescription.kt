// Test-side only: Robolectric 4.18.1's wallpaper shadow names this Android 16 type, which the SDK 35
// jar lacks. With it on the class path the shadow loads, and ScreenPushActivity reads the wallpaper.
package android.app.wallpaper

/**
 * Declares no members; the shadow needs only this class name to resolve.
 */
class WallpaperDescription
