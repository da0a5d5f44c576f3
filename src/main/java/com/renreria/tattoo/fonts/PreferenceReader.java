/*
 * Static, read-only helper over the default SharedPreferences; it holds no state and cannot be
 * instantiated.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's saved settings.
 */
public final class PreferenceReader {

    private PreferenceReader() {
    }

    /** The saved display mode of the gallery indexes, 0 until one is saved. */
    public static int readDefaultMode(Context context) {
        // If a value of another type is stored under this key, getInt throws ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("default_mode", 0);
    }
}
