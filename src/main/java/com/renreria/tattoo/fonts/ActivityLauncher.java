/*
 * Starts an activity from the given intent as it stands, adding no flags and making no checks; the
 * class holds no state and cannot be instantiated.
 */
package com.renreria.tattoo.fonts;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that a gallery index opens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
