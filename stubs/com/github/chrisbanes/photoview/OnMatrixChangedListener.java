/*
 * Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView), which no registry here
 * serves: the listener that PhotoView tells of each change of its zoom.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    /** rect: where the zoomed image now lies, in the view's coordinates. */
    void onMatrixChanged(RectF rect);
}
