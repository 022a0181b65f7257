/*
 * Stand-in for an Android SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names and
 * android-all 15 lacks; without it the first use of WallpaperManager throws NoClassDefFoundError.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
