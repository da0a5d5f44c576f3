/*
 * Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView), which no registry here
 * serves: an ImageView that a double tap zooms in (twice the size, about the tapped point) and out
 * again, telling its listener each time. Only the members that this app calls.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float scale = 1f;
    private boolean allowParentInterceptOnEdge = true;
    private OnMatrixChangedListener matrixChangeListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles between 1 and 2 by scaling the whole view, unlike
                // PhotoView, which scales its image matrix through its medium and maximum steps.
                zoom(scale == 1f ? 2f : 1f, e.getX(), e.getY());
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    /** False keeps the parent (a pager) from taking over this view's drags. */
    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    private void zoom(float newScale, float pivotX, float pivotY) {
        scale = newScale;
        setPivotX(pivotX);
        setPivotY(pivotY);
        setScaleX(scale);
        setScaleY(scale);
        if (matrixChangeListener != null) {
            float left = pivotX - pivotX * scale;
            float top = pivotY - pivotY * scale;
            matrixChangeListener.onMatrixChanged(new RectF(left, top, left + getWidth() * scale, top + getHeight() * scale));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(!allowParentInterceptOnEdge);
        }
        boolean handled = super.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }
}
