/*
 * Pairs an ImageView with the asset path it waits for. ImageCache reads the view when a decode
 * finishes.
 */
package com.renreria.tattoo.fonts;

import android.widget.ImageView;

/**
 * A view waiting for the image at an asset path.
 */
public class ImageRequest {
    final ImageView view;
    final String path;

    public ImageRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }
}
