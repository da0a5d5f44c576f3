/*
 * Robolectric tests of the image cache. A miss returns null and decodes in the background into the
 * waiting ImageView whose tag names the photo. A later call returns the very same drawable. A view
 * whose tag has moed on is left alone, and the decode shrinks a photo to fit
 * TextureLimits.maxWidth. setUp clears the cache's static instance by reflection before each test,
 * and idleUntil from GalleryTest waits until the view's tag is cleared, which these tests take as
 * the sign that the decode reached the view.
 */
package com.renreria.tattoo.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static com.renreria.tattoo.fonts.GalleryTest.idleUntil;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private static final String PHOTO = "Gallery23400/gallery_271988_182190_23400/photo_1.jpg";
    private static final String OTHER = "Gallery23400/gallery_271988_182190_23400/photo_2.jpg";

    private Application app;
    private ImageCache cache;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A cache of its own for each test, so that no earlier test's decode is a hit.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver is null, and the next getInstance builds a fresh
        // cache.
        instance.set(null, null);
        cache = ImageCache.getInstance(app);
    }

    @Test
    public void aMissIsDecodedIntoTheWaitingViewAndThenServedFromTheCache() throws Exception {
        final ImageView view = new ImageView(app);
        view.setTag(PHOTO);
        // Null here is the miss, and the decode then runs without blocking this call.
        assertNull(cache.getDrawable(PHOTO, new ImageRequest(view, PHOTO)));
        // Delivery clears the tag, so a null tag marks the drawable as set.
        idleUntil(() -> view.getTag() == null);
        BitmapDrawable decoded = (BitmapDrawable) view.getDrawable();
        assertEquals(128, decoded.getBitmap().getHeight());

        // assertSame, not equality: a second view asking for the same path gets the cached object
        // without a new decode.
        assertSame(decoded, cache.getDrawable(PHOTO, new ImageRequest(new ImageView(app), PHOTO)));
    }

    @Test
    public void aViewThatMovedOnToAnotherPhotoKeepsIt() throws Exception {
        ImageView view = new ImageView(app);
        view.setTag(PHOTO);
        cache.getDrawable(PHOTO, new ImageRequest(view, PHOTO));
        // The tag now names another photo, so when PHOTO's decode lands it must not overwrite this
        // view.
        view.setTag(OTHER);
        // The witness waits on the same path, so its cleared tag shows the decode has finished
        // before the view is checked.
        final ImageView witness = new ImageView(app);
        witness.setTag(PHOTO);
        cache.getDrawable(PHOTO, new ImageRequest(witness, PHOTO));
        idleUntil(() -> witness.getTag() == null);
        assertNull(view.getDrawable());
        assertEquals(OTHER, view.getTag());
    }

    @Test
    public void largePhotosAreHalvedToFitTheTextureLimits() throws Exception {
        int maxWidth = TextureLimits.maxWidth;
        // The limit is static and shared, so it is restored in finally, even when the assertion
        // fails.
        TextureLimits.maxWidth = 50;
        try {
            final ImageView view = new ImageView(app);
            view.setTag(PHOTO);
            cache.getDrawable(PHOTO, new ImageRequest(view, PHOTO));
            idleUntil(() -> view.getTag() == null);
            // The decoded width of 48 is within the lowered limit of 50.
            assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            TextureLimits.maxWidth = maxWidth;
        }
    }
}
