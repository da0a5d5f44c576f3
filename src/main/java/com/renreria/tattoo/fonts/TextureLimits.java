/*
 * Writable static pixel limits, read by ImageCache.decode on its background thread.
 */
package com.renreria.tattoo.fonts;

/**
 * The largest bitmap a canvas draws, probed by MaxTextureSizeLinearLayout. ImageCache decodes no
 * image larger than this. The defaults hold until the probe has run.
 */
public final class TextureLimits {
    public static int maxWidth = 2048;
    public static int maxHeight = 2048;

    private TextureLimits() {
    }
}
