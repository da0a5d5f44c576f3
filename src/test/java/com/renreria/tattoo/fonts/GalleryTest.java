/*
 * Parameterized Robolectric test that runs the same checks against every gallery, each given by an
 * id and its launcher row. Classes are found by the name "Gallery" plus the id, with "_Content"
 * added for the detail screen. Resource arrays are found by the same prefix plus a suffix, so
 * every gallery must follow this naming. The tests cover launcher to index to detail, caption
 * toggling and recreation, sharing through FileAssetProvider, setting a wallpaper with the storage
 * permission, a refused wallpaper, an empty photo entry, and Up. Decoded images and broadcasts
 * finish later on the main looper, so the tests idle or poll that looper before they assert.
 */
package com.renreria.tattoo.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

/** What every gallery does: index, detail, share, wallpaper and Up. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Each run is labelled Gallery plus its id. The second value must equal the gallery's row in
     * launcher_titles and launcher_classes.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Gallery{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {{"23400", 0}, {"23401", 1}, {"23402", 2}, {"23403", 3},
                {"23404", 4}, {"23405", 5}, {"40033", 6}, {"40034", 7}, {"40035", 8}});
    }

    /**
     * Used to build the class names, the resource array names and the asset paths.
     */
    private final String id;
    /**
     * The ListView position clicked in the launcher test.
     */
    private final int launcherPosition;
    private Application app;

    public GalleryTest(String id, int launcherPosition) {
        this.id = id;
        this.launcherPosition = launcherPosition;
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so permissions, toasts and started
        // activities do not leak between tests.
        app = RuntimeEnvironment.getApplication();
    }

    private Class<? extends Activity> screen(String suffix) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        return Class.forName("com.renreria.tattoo.fonts.Gallery" + id + suffix).asSubclass(Activity.class);
    }

    private String assetPath(int position) {
        String[] files = array("_photo_files");
        // Builds the full asset path from the gallery folder and the file at that position of
        // _photo_files. page() compares a fragment's filename with this path, so both must agree.
        return "Gallery" + id + "/gallery_271988_182190_" + id + "/" + files[position];
    }

    private String[] array(String suffix) {
        // getIdentifier returns 0 for an unknown name, and getStringArray then throws
        // Resources.NotFoundException.
        return app.getResources().getStringArray(
                app.getResources().getIdentifier("Gallery" + id + suffix, "array", app.getPackageName()));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times, 10 ms apart, which is about five seconds. Each round idles the
        // paused main looper so that posted results run. The final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private Activity startDetail(int position) throws Exception {
        // index_position chooses the page the detail screen opens on.
        Intent intent = new Intent(app, screen("_Content")).putExtra("index_position", position);
        return Robolectric.buildActivity(screen("_Content"), intent).setup().get();
    }

    /** The live page fragments of a detail screen, by position. */
    private PhotoViewerFragment page(Activity detail, int position) {
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            // Every fragment is cast, which assumes the detail screen holds no other kind of
            // fragment.
            PhotoViewerFragment page = (PhotoViewerFragment) fragment;
            // Pages whose view is null are skipped, so a null result means that page is not built
            // at the moment.
            if (page.filename.equals(assetPath(position)) && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    private static boolean captionShown(PhotoViewerFragment page) {
        // Caption visibility is judged by the textHolder container, not by the caption text view.
        return page.getView().findViewById(R.id.textHolder).getVisibility() == View.VISIBLE;
    }

    private static MenuItem contextItem(View view, int group) {
        // The menu is filled by the view's own context menu listener, just as a long press would
        // fill it.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Returns the first item of the group. The tests below use group 3 to share and group
            // 1 to set a wallpaper.
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    @Test
    public void theLauncherEntryOpensTheIndexWhoseThumbnailsOpenTheDetail() throws Exception {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // With a null view, the click still reaches MainActivity.onItemClick with this position.
        list.performItemClick(null, launcherPosition, launcherPosition);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen("").getName(), opened.getComponent().getClassName());

        Activity index = Robolectric.buildActivity(screen(""), opened).setup().get();
        final RecyclerView recycler = (RecyclerView) index.findViewById(R.id.recycler);
        // Every thumbnail must be a laid-out child here, because only laid-out cells count in
        // getChildCount.
        assertEquals(array("_photo_index_files").length, recycler.getChildCount());
        // Thumbnails arrive through ImageCache's background decode and main-thread post, so the
        // test waits until every cell holds a BitmapDrawable.
        idleUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                if (!(thumbnail.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        ImageView first = (ImageView) recycler.getChildAt(0).findViewById(R.id.thumbnail);
        // The first thumbnail must decode to 96 px wide. Its null tag then shows that ImageCache
        // delivered the image and cleared the tag.
        assertEquals(96, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertNull(first.getTag());

        recycler.getChildAt(1).performClick();
        Intent detail = shadowOf(index).getNextStartedActivity();
        assertEquals(screen("_Content").getName(), detail.getComponent().getClassName());
        // The detail intent must carry the tapped position.
        assertEquals(1, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void theDetailShowsThePhotoTogglesCaptionsOnEveryPageAndKeepsThemOnRecreation() throws Exception {
        Intent intent = new Intent(app, screen("_Content")).putExtra("index_position", 1);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen("_Content"), intent).setup();
        Activity detail = controller.get();
        PhotoViewPager pager = (PhotoViewPager) detail.findViewById(R.id.pager);
        // The pager opens on the position passed in the intent.
        assertEquals(1, pager.getCurrentItem());
        PhotoViewerFragment shown = page(detail, 1);
        assertEquals(array("_photo_titles")[1], ((TextView) shown.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(array("_photo_captions")[1], ((TextView) shown.getView().findViewById(R.id.caption)).getText().toString());
        assertTrue(captionShown(shown));
        // The caption's HTML markup is rendered, not shown; a photo without text shows no panel.
        assertFalse(((TextView) page(detail, 0).getView().findViewById(R.id.caption)).getText().toString().contains("<"));
        assertFalse(captionShown(page(detail, 2)));

        // Jumps to the next page without a smooth scroll, and idling then runs the pending page
        // work.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // clickMenuItem is true when the menu handled the item. Both the current page and its
        // neighbour lose their captions, so the toggle reaches every live page.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.captions));
        assertFalse(captionShown(page(detail, 1)));
        assertFalse(captionShown(page(detail, 2)));

        // recreate destroys the activity and builds it again from its saved state. Both the
        // current page and the hidden-caption setting must survive this.
        controller.recreate();
        detail = controller.get();
        assertEquals(2, ((PhotoViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        assertFalse(captionShown(page(detail, 1)));
        // A second toggle after recreation shows the captions again.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.captions));
        assertTrue(captionShown(page(detail, 1)));
    }

    private Uri sharedUri(Activity activity) {
        // Sharing goes through a chooser that wraps an ACTION_SEND intent, with the URI in
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareFromIndexAndDetailHandsTheAssetThroughTheProvider() throws Exception {
        Activity index = Robolectric.buildActivity(screen("")).setup().get();
        View cell = ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(2);
        index.onContextItemSelected(contextItem(cell, 3));
        Uri fromIndex = sharedUri(index);
        // The shared URI is the provider's authority followed by the asset path of the chosen
        // cell.
        assertEquals("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetPath(2), fromIndex.toString());

        Activity detail = startDetail(1);
        shadowOf(detail).clickMenuItem(R.id.share);
        Uri fromDetail = sharedUri(detail);
        assertEquals("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetPath(1), fromDetail.toString());
        // The page's long-press menu must share the same URI as the options menu.
        detail.onContextItemSelected(contextItem(page(detail, 1).getView(), 3));
        assertEquals(fromDetail, sharedUri(detail));

        // The type comes from FileAssetProvider.getType, which goes by the file extension.
        assertEquals("image/jpeg", app.getContentResolver().getType(fromDetail));
        // Reading through the content resolver reaches openAssetFile, and the bytes must equal the
        // asset's own bytes.
        assertArrayEquals(read(app.getAssets().open(assetPath(1))), read(app.getContentResolver().openInputStream(fromDetail)));
        try {
            // The added suffix names no asset, so the provider must throw FileNotFoundException
            // instead of serving data.
            app.getContentResolver().openInputStream(Uri.parse(fromDetail + ".missing"));
            throw new AssertionError("a missing asset was served");
        } catch (FileNotFoundException expected) {
            // the receiving app is told that there is no such file
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Checks the storage request (code 2) and grants it. */
    private void grantStorage(Activity activity) {
        // Robolectric records the permission request as a started activity with this action. It
        // must be taken first, so that the next started activity is the one that follows the
        // grant.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering the result by hand lets the activity go on with the flow that waited for the
        // permission.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheSavedCopyOrSetsItDirectly() throws Exception {
        // Saved copies are expected in a Tattoo Fonts folder under the public Pictures directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tattoo Fonts");

        // From the index's long-press menu, with no rationale: the request, then the "Set as" chooser.
        Activity index = Robolectric.buildActivity(screen("")).setup().get();
        View cell = ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(0);
        // Group 1 of the cell's context menu sets the photo as wallpaper.
        index.onContextItemSelected(contextItem(cell, 1));
        grantStorage(index);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached data must be a row of the MediaStore images table: everything before its
        // last '/' equals EXTERNAL_CONTENT_URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                attach.getData().toString().substring(0, attach.getData().toString().lastIndexOf('/')));
        File saved = new File(folder, "wallpaper.jpg");
        assertArrayEquals(read(app.getAssets().open(assetPath(0))), read(new java.io.FileInputStream(saved)));
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The first MediaStore insert must record the saved file's path in its DATA column.
        assertEquals(saved.getAbsolutePath(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));

        // From the detail's options menu, after the rationale dialog; no app takes the chooser.
        Activity detail = startDetail(1);
        // With the permission denied and a rationale requested, the menu item shows the rationale
        // dialog before asking for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        android.app.Dialog rationale = ShadowDialog.getLatestDialog();
        assertNotNull(rationale);
        ((android.support.v7.app.AlertDialog) rationale).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves an intent. The chooser therefore fails and the wallpaper is set directly.
        shadowOf(app).checkActivities(true);
        grantStorage(detail);
        // The earlier wallpaper.jpg is still there, so the new copy must be saved as
        // wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        // The shadow WallpaperManager keeps the bitmap that was set as the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The first change broadcast after a set shows the success toast.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast must add no toast, so success is told once for each set.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** A wallpaper service that refuses every photo. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager {
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            // Every setStream call fails, so any attempt to set a wallpaper reports an error.
            throw new IOException("refused");
        }
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void aRefusedWallpaperIsToldAndALaterChangeShowsNoSuccess() throws Exception {
        // The permission is granted beforehand, so no request or rationale comes before the set.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        Activity detail = startDetail(0);
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        // The refusal must be reported with the failure toast.
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The only toast is the failure one; the later change broadcast must not add a success
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Resources whose photo file arrays start with an empty entry, a string of its own as on a device. */
    @Implements(Resources.class)
    public static class FirstPhotoEmpty extends ShadowResources {
        @RealObject
        Resources real;

        @ForType(Resources.class)
        interface Original {
            @Direct
            String[] getStringArray(int id);
        }

        @Implementation
        protected String[] getStringArray(int id) {
            String[] array = reflector(Original.class, real).getStringArray(id);
            // Only arrays whose resource name ends with _photo_files are altered, so titles and
            // captions stay as they are.
            if (real.getResourceEntryName(id).endsWith("_photo_files")) {
                // new String gives a distinct object, so a comparison with the literal by identity
                // would not match it; only a check of its contents finds the entry empty.
                array[0] = new String("");
            }
            return array;
        }
    }

    @Test
    @Config(shadows = FirstPhotoEmpty.class)
    public void anEmptyPhotoEntryIsNeitherSharedNorSetAsWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity index = Robolectric.buildActivity(screen("")).setup().get();
        View cell = ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(0);
        // Neither share nor wallpaper may start anything for the empty entry, not even a
        // permission request.
        index.onContextItemSelected(contextItem(cell, 3));
        index.onContextItemSelected(contextItem(cell, 1));
        assertNull(shadowOf(index).getNextStartedActivity());

        Activity detail = startDetail(0);
        shadowOf(detail).clickMenuItem(R.id.share);
        shadowOf(detail).clickMenuItem(R.id.set_as_wallpaper);
        // The detail's options menu must likewise start nothing for the empty entry.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void upReturnsToTheLauncher() throws Exception {
        // Runs the check on the index screen and then on the detail screen.
        for (String suffix : new String[] {"", "_Content"}) {
            Activity activity = Robolectric.buildActivity(screen(suffix)).setup().get();
            // The home item must be handled, which makes clickMenuItem return true.
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            // Up must start the launcher and finish the current screen.
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
