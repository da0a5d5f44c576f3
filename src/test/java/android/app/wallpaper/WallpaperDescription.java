package android.app.wallpaper;

/**
 * Test-only placeholder of an Android 16 class. Robolectric 4.18.1's ShadowWallpaperManager names
 * it in its method signatures, so WallpaperManager can't load on SDK 35 without it.
 */
public final class WallpaperDescription {
}
