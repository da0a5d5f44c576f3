/*
 * Holds adMode as a writable static int that starts at 0.
 */
package com.renreria.tattoo.fonts.constants;

/**
 * Build settings of the app.
 */
public final class AppConstants {

    /** Where the screens show ads; 0: none. */
    public static int adMode = 0;

    private AppConstants() {
    }
}
