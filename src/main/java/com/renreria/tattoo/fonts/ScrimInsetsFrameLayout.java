/*
 * A FrameLayout that paints a foreground drawable over the system-window inset strips along its
 * edges. The drawable comes from the insetForeground attribute. fitSystemWindows stores the insets
 * and schedules a redraw, and draw then paints four strips on top of the children.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScrimInsetsFrameLayout extends FrameLayout {
	private Drawable scrimDrawable;
	private Rect insets;
	/**
	 * Reused for each strip, so draw allocates no Rect.
	 */
	private Rect tempRect = new Rect();
	private InsetsCallback insetsCallback;

	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs, 0);
	}

	public ScrimInsetsFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs, defStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyle) {

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScrimInsetsFrameLayout, defStyle, 0);

		if (a != null) {
			scrimDrawable = a.getDrawable(
					R.styleable.ScrimInsetsFrameLayout_insetForeground);
			a.recycle();
			// Drawing starts off; fitSystemWindows turns it on once insets arrive and a drawable
			// exists.
			setWillNotDraw(true);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Children are drawn first so the scrim lies over them.
		super.draw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (insets != null && scrimDrawable != null) {
			int ss = canvas.save();
			// Cancels the scroll offset so the strips stay fixed to the view's edges while content
			// scrolls.
			canvas.translate(getScrollX(), getScrollY());
			tempRect.set(0, 0, width, insets.top);
			scrimDrawable.setBounds(tempRect);
			scrimDrawable.draw(canvas);

			tempRect.set(0, height - insets.bottom, width, height);
			scrimDrawable.setBounds(tempRect);
			scrimDrawable.draw(canvas);

			// Side strips span only between the top and bottom insets, so corners are painted
			// once. Example: 1080x1920 with top 60, bottom 120 and left 0 gives top 0–60, bottom
			// 1800–1920 and an empty left strip.
			tempRect.set(0, insets.top, insets.left, height - insets.bottom);
			scrimDrawable.setBounds(tempRect);
			scrimDrawable.draw(canvas);

			tempRect.set(width - insets.right, insets.top, width, height
					- insets.bottom);
			scrimDrawable.setBounds(tempRect);
			scrimDrawable.draw(canvas);

			canvas.restoreToCount(ss);
		}
	}

	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// The Rect is copied. Returning true marks the insets as consumed, so children do not
		// receive them.
		this.insets = new Rect(insets);
		setWillNotDraw(scrimDrawable == null);
		android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);

		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrimDrawable != null) {
			// Lets an animated drawable request redraws of this view; the callback is cleared on
			// detach.
			scrimDrawable.setCallback(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrimDrawable != null) {
			scrimDrawable.setCallback(null);
		}
	}

	public void setOnInsetsCallback(InsetsCallback callback) {
		insetsCallback = callback;
	}

	public interface InsetsCallback {

	}
}
