/*
 * Starts MainActivity under Robolectric, checks that its list shows 18 entries, and checks that
 * tapping position 9 starts a VIEW intent on the store link.
 */
package com.renreria.tattoo.fonts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheEntriesAndATapOnAStoreEntryOpensItsLink() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list is taken as the first child of the content frame, so the activity's layout must
        // keep it there.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(18, list.getAdapter().getCount());
        assertEquals("Tattoo Fonts 1", list.getAdapter().getItem(0));

        // A null view is enough for the item click listener, which gets position 9 and id 9.
        list.performItemClick(null, 9, 9);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.renreria.tattoo.fonts", opened.getDataString());
    }
}
