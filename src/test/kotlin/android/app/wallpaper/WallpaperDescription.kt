/*
 * Robolectric 4.18.1's WallpaperManager shadow names this class, which Android 15 lacks; without it
 * WallpaperManager cannot load in the test host.
 */
package android.app.wallpaper

/**
 * Needs no members; the shadow only has to resolve the name.
 */
class WallpaperDescription
