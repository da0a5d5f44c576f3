/*
 * A WebView that acts as a nested-scrolling child, so a parent can take part in each vertical
 * drag. Every NestedScrollingChild call is handed to the support helper, and onTouchEvent turns
 * raw moves into a pre-scroll and a scroll dispatch. Two values persist across events: the last
 * touch Y, and the total distance the parent shifted the view during the gesture, which is added
 * back to later events so their coordinates stay consistent.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements android.support.v4.view.NestedScrollingChild {
	public static final String TAG = NestedScrollWebView.class.getSimpleName();

	private int lastTouchY;
	private int nestedOffsetY;
	private android.support.v4.view.NestedScrollingChildHelper childHelper;
	/**
	 * Reused out-arrays that the helper fills with the window shift and the distance the parent
	 * consumed; index 1 holds the vertical value.
	 */
	private final int[] scrollOffset = new int[2];
	private final int[] scrollConsumed = new int[2];

	public NestedScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScrolling();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrolling();
	}

	private void initScrolling() {
		childHelper = new android.support.v4.view.NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY,
			boolean consumed) {
		return this.childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
		return this.childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}
	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy,
			int[] consumed, int[] offsetInWindow) {
		return childHelper.dispatchNestedPreScroll(dx, dy,
				consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
			int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed,
				dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() {
		// Type 0 is the support library's touch type, matching the start and stop calls below.
		return childHelper.hasNestedScrollingParent(0);
	}

	@Override
	public boolean isNestedScrollingEnabled() {
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Moves are passed to WebView through this copy so its location can be shifted separately;
		// the copy is recycled before returning.
		MotionEvent trackedEvent = MotionEvent.obtain(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			nestedOffsetY = 0;
		}

		int y = (int) event.getY();
		boolean result = false;
		// Shifts the caller's event by the offset gathered from parent moves in this gesture;
		// reset to 0 on each down.
		event.offsetLocation(0, nestedOffsetY);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			startNestedScroll(android.support.v4.view.ViewCompat.SCROLL_AXIS_VERTICAL);
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved up. Example: lastTouchY 500 and y 480 give
			// 20.
			int deltaY = lastTouchY - y;

			// Let the nested scrolling parent consume part of the scroll first
			if (dispatchNestedPreScroll(0, deltaY, scrollConsumed,
					scrollOffset)) {

				deltaY -= scrollConsumed[1];
				trackedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}

			int oldScroll = getScrollY();
			lastTouchY = y - scrollOffset[1];
			// Own scroll is clamped at 0. Example: scrollY 5 and deltaY -20 give newScroll 0,
			// dyConsumed -5, and dyUnconsumed -15 offered to the parent.
			int newScroll = Math.max(0, oldScroll + deltaY);
			int dyConsumed = newScroll - oldScroll;
			int dyUnconsumed = deltaY - dyConsumed;

			if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed,
					scrollOffset)) {
				// If the parent moved the view, the remembered Y is shifted too, so the next delta
				// does not count that move as finger travel.
				lastTouchY -= scrollOffset[1];
				trackedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}

			result = super.onTouchEvent(trackedEvent);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// Any extra pointer, cancel, or lift ends the nested scroll.
			stopNestedScroll();
			result = super.onTouchEvent(event);
			break;
		}
		trackedEvent.recycle();

		return result;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) {
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) {
		return childHelper.startNestedScroll(axes, 0);
	}

	@Override
	public void stopNestedScroll() {
		childHelper.stopNestedScroll(0);
	}
}
