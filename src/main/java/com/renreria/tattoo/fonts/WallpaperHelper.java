/*
 * Build options are returned as constants, and the fallback opens a chooser for
 * ACTION_SET_WALLPAPER.
 */
package com.renreria.tattoo.fonts;

import android.app.Activity;
import android.content.Intent;

/**
 * Build options of the wallpaper flow, and its fallback: the system wallpaper picker.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /** Build option: offer the "Set as" chooser even where the wallpaper could be set directly. */
    public static boolean useSetAsChooser() {
        return false;
    }

    /** Build option: open the wallpaper picker when no app takes the "Set as" chooser. */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        // The chooser lists the apps that handle ACTION_SET_WALLPAPER, under the
        // set_as_chooser_title string.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
