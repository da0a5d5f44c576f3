/*
 * A ViewPager that returns the PhotoView of its current page and treats an
 * IllegalArgumentException thrown while intercepting touches as "do not intercept".
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class PhotoViewPager extends ViewPager {
	WeakReference<PhotoView> cachedImageView = null;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The view is found once, through the adapter's instantiateItem for the current item, and held
	 * weakly. Later calls reuse that reference and return null once it has been collected.
	 */
	public PhotoView getCurrentImageView() {
		if (cachedImageView == null) {
			PhotoView currentImageView = ((PhotoViewerFragment) getAdapter()
					.instantiateItem(this, getCurrentItem())).photoView;
			if (currentImageView != null) {
				cachedImageView = new WeakReference<PhotoView>(
						currentImageView);
			}
		}
		return cachedImageView != null ? cachedImageView.get() : null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			result = false;
		}
		return result;
	}
}
