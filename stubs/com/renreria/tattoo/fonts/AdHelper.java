/*
 * Stand-in for the ad network, which is not rebuilt here: the screens start it, and it shows no
 * ads.
 */
package com.renreria.tattoo.fonts;

public final class AdHelper {

    private AdHelper() {
    }

    public static void init() {
    }
}
