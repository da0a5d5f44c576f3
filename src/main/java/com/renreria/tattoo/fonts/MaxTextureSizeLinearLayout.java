/*
 * During its first onDraw, copies the canvas's maximum bitmap width and height into TextureLimits
 * when the canvas is hardware accelerated on API 14 or later, then stops drawing itself.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Drawing must be enabled so that onDraw runs at least once.
		setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
			TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
		}
		// This runs after any first pass, accelerated or not, so later frames skip onDraw.
		setWillNotDraw(true);
	}
}
