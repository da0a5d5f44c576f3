/*
 * LinearLayout whose visibility is switched by setExpanded; only a show from a hidden state can be
 * animated.
 */
package com.renreria.tattoo.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The caption panel of a photo: shown when expanded, gone when collapsed.
 */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows or hides the panel; an animated show slides it up from its bottom edge. */
    public void setExpanded(boolean expanded, boolean animate) {
        // The slide runs only when showing with animation from a hidden state, so repeated calls
        // do not restart it. Hiding is always instant.
        if (expanded && animate && getVisibility() != VISIBLE) {
            // The Y offset goes from 1 to 0 of the panel's own height, so the panel starts one
            // full height below its place and ends in place.
            Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            // The duration is the platform's short animation time.
            slide.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            startAnimation(slide);
        }
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
