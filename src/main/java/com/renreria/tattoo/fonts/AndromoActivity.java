/*
 * Base class of the gallery screens. Subclasses supply the layout, the parent classes and the
 * flags through abstract methods, and onCreate uses them in a fixed order. A detail screen gets
 * its DetailOverrides style laid onto the theme first. The content view is set next, and the
 * action bar's Up arrow is then shown when the parent is reachable. Pressing Up starts the last
 * parent class by name, clears the screens above it and finishes this one.
 */
package com.renreria.tattoo.fonts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the gallery screens: sets the content view, the toolbar title and Up navigation to the
 * last class of getParentClassNamesArray().
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /** The DetailOverrides style that a detail screen applies to its theme. */
    protected int getDetailOverridesResId() {
        // Subclasses override this to choose another style; it is read only when isDetailActivity
        // is true.
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style goes onto the theme before setContentView runs, because views that are
            // already inflated would not pick it up.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // getSupportActionBar is null when neither the theme nor the layout gives an action bar,
        // and the Up arrow is then skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            String[] parents = getParentClassNamesArray();
            // The last entry is taken as the direct parent. When isParentReachable is true, the
            // array must hold at least one class name.
            Intent intent = new Intent().setClassName(this, parents[parents.length - 1]);
            // CLEAR_TOP removes the activities above an existing instance of the parent instead of
            // stacking a new copy on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether an activity's parent screen can be opened.
     */
    public static class NavigationHelper {

        /** True when the last of the activity's parent classes exists in the app. */
        public boolean isParentReachable(AndromoActivity activity, String style) {
            String[] parents = activity.getParentClassNamesArray();
            if (parents == null || parents.length == 0) {
                return false;
            }
            try {
                // The lookup only loads the class, so an unknown name yields false and Up is
                // unavailable.
                Class.forName(parents[parents.length - 1]);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }
}
