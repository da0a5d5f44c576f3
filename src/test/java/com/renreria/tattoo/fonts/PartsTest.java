/*
 * Tests the parts beside the galleries under Robolectric. NestedScrollWebView's touch drags are
 * split between itself and a nested-scrolling parent. The scrim layouts paint only the inset
 * strips. Glide, built from the manifest, uses the app's decode format. AudioServiceReceiver
 * handles InterstitialHelperBase's static pending-audio state. Each test builds its own views from
 * the shared Application.
 */
package com.renreria.tattoo.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The parts beside the galleries: the web view, the scrim layouts, Glide's setup, the audio receiver. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A nested-scrolling parent that consumes nothing and records what it is offered. */
    private static final class ScrollingParent extends FrameLayout {
        /**
         * Index 0 holds the last dyConsumed and index 1 the last dyUnconsumed.
         */
        final int[] offered = new int[2];

        ScrollingParent(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            // Accepting every nested scroll lets the child report through onNestedScroll.
            return true;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            offered[0] = dyConsumed;
            offered[1] = dyUnconsumed;
        }
    }

    @Test
    public void theWebViewHandsItsParentTheScrollThatItCannotTake() {
        ScrollingParent parent = new ScrollingParent(app);
        NestedScrollWebView webView = new NestedScrollWebView(app, null);
        parent.addView(webView);
        // Starting at scrollY 10 leaves only 10 pixels for the web view to take upwards.
        webView.scrollTo(0, 10);
        long now = SystemClock.uptimeMillis();
        // Down at y 100 and then a move to y 130 is a 30-pixel drag downwards, which scrolls the
        // content up by 30.
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
        webView.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 130, 0));
        // scrollY 10, drag of -30: 10 up to the top here, -20 for the parent.
        assertEquals(-10, parent.offered[0]);
        assertEquals(-20, parent.offered[1]);
    }

    @Test
    public void theScrimCoversTheInsetStripsOnly() {
        // The same checks run for both layouts, which take the insetForeground attribute alike.
        for (boolean frame : new boolean[] {true, false}) {
            android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.insetForeground, "#80FF0000").build();
            View layout = frame ? new ScrimInsetsFrameLayout(app, attrs) : new ScrimInsetsLinearLayout(app, attrs);
            // Lays the layout out at 100 by 200, the size the expected strips are worked from.
            layout.layout(0, 0, 100, 200);
            final List<Rect> painted = new ArrayList<Rect>();
            Canvas canvas = new Canvas() {
                @Override
                public void drawRect(Rect rect, Paint paint) {
                    // Each rect is copied, so a later change to the passed Rect cannot alter what
                    // was recorded.
                    painted.add(new Rect(rect));
                }
            };
            layout.draw(canvas);
            assertEquals("nothing before insets arrive", 0, painted.size());

            // Left 10, top 24, right 20, bottom 48.
            layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setSystemWindowInsets(Insets.of(10, 24, 20, 48)).build());
            // painted is not cleared, but the first draw added nothing, so the list holds only
            // this draw's rects.
            layout.draw(canvas);
            // Top 0 to 24. Bottom from 200 minus 48, which is 152. Left 0 to 10 between them.
            // Right from 100 minus 20, which is 80. Only the strips are drawn, in that order, and
            // the middle is never painted.
            assertEquals(Arrays.asList(new Rect(0, 0, 100, 24), new Rect(0, 152, 100, 200),
                    new Rect(0, 24, 10, 152), new Rect(80, 24, 100, 152)), painted);
        }
    }

    @Test
    public void glideStartedFromTheManifestAppliesTheAppConfiguration() throws Exception {
        // getDecodeFormat is not public, so it is read by reflection.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        // Glide.get builds the singleton on its first call, so the assertion sees the
        // configuration applied at that start.
        assertSame(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }

    @Test
    public void aPausedBroadcastStoresThePendingItemOnceAndAnUnknownStateIsRefused() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // The empty action and the empty key are both used as they stand, and the extra carries
        // the Paused state's name.
        Intent paused = new Intent("").putExtra("", AudioPlayer.State.Paused.name());
        // Pending must be set before the broadcast, or the receiver would have nothing to store.
        InterstitialHelperBase.audioItemPending = true;
        InterstitialHelperBase.pendingAudioItem = new AudioItem();
        receiver.onReceive(app, paused);
        assertFalse(InterstitialHelperBase.audioItemPending);
        // The stored item must equal whatever the intent holds as a parcelable under that key.
        assertEquals(paused.getParcelableExtra(""), InterstitialHelperBase.pendingAudioItem);

        AudioItem stored = new AudioItem();
        // Pending is now false, so a second Paused broadcast must leave this item in place.
        InterstitialHelperBase.pendingAudioItem = stored;
        receiver.onReceive(app, paused);
        assertSame(stored, InterstitialHelperBase.pendingAudioItem);

        try {
            // Playing is not a State name, so the receiver must fail rather than store anything.
            receiver.onReceive(app, new Intent("").putExtra("", "Playing"));
            fail("an unknown state was taken");
        } catch (IllegalArgumentException expected) {
            // valueOf refuses a name that is not a State
        }
    }
}
