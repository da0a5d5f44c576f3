/*
 * Tests the Market classes' link opening under Robolectric, covering the web-page fallback, the
 * failure toast and the Amazon store branch. setUp makes unresolvable intents throw, and a browser
 * is installed only where a test wants web links to resolve. Each test reads what the activity
 * started through nextOpened.
 */
package com.renreria.tattoo.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(MainActivity.class);
        // Unresolvable intents throw ActivityNotFoundException, as on a device without the app.
        shadowOf(app).checkActivities(true);
    }

    /**
     * Registers an activity for VIEW with the http and https schemes only, so the web links
     * resolve while store-scheme links still throw.
     */
    private void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees only what was started since
     * the last call, and null means nothing was started.
     */
    private String nextOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void withoutAStoreAppEachSublinkFormOpensItsWebPage() {
        installBrowser();
        // Each Market class builds its own link form, and the asserted URL shows which web page it
        // falls back to.
        new Market220482().runIntent(activity);
        assertEquals("http://play.google.com/store/apps/details?id=com.renreria.tattoo.fonts", nextOpened());
        new Market220505().runIntent(activity);
        assertEquals("http://play.google.com/store/apps/developer?id=Renreria", nextOpened());
        new Market220514().runIntent(activity);
        assertEquals("https://play.google.com/store/apps/dev?id=5208123467091234567", nextOpened());
        new Market220524().runIntent(activity);
        assertEquals("http://play.google.com/store/search?q=tattoo%20fonts", nextOpened());
    }

    @Test
    public void withNeitherStoreNorBrowserTheFailureIsToasted() {
        // No browser is installed here, so neither the store link nor the web link resolves,
        // nothing is started and the toast is shown.
        new Market220533().runIntent(activity);
        assertNull(nextOpened());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void amazonDevicesOpenTheAmazonStoreAndToastWithoutAnAppId() {
        // The manufacturer is static Build state that selects the Amazon branch.
        ShadowBuild.setManufacturer("Amazon");
        // With the check off, any intent counts as started, so a missing intent afterwards means
        // the code itself declined to start one.
        shadowOf(app).checkActivities(false);
        new Market220615().runIntent(activity);
        assertEquals("amzn://apps/com.renreria.tattoo.ideas", nextOpened());

        // This class's link carries no app id, so on Amazon the test expects only the toast.
        new Market220505().runIntent(activity);
        assertNull(nextOpened());
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
