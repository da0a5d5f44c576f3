/*
 * Shows a swipeable gallery of photos bundled as app assets and listed in string-array resources,
 * and lets the user toggle captions, share the current photo or set it as the wallpaper. The pager
 * adapter builds one viewer fragment per array entry and keeps weak references to them, so caption
 * changes from the page-change callbacks and the captions menu item can reach pages that already
 * exist. Setting the wallpaper first passes a storage permission check. It then copies the asset
 * into the public Pictures folder, finds or inserts its MediaStore row and offers a "Set as"
 * chooser, with a direct WallpaperManager write as the fallback. The flag awaitingWallpaperResult
 * is raised before a direct write and cleared by the wallpaper-changed receiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.renreria.tattoo.fonts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renreria.tattoo.fonts.constants.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the pager's page-change listener; onCreate registers it, which routes
 * swipes into onPageScrolled and onPageSelected.
 */
public class Gallery23400_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    PhotoViewPager photoPager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    /**
     * While true, onCreate opens the pager at the "index_position" extra of the launching intent.
     * No shown code sets it to anything but true.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed in the constructor from WallpaperSupport. It decides whether the wallpaper menu
     * entries exist, and applyAsWallpaper checks it again.
     */
    private boolean canSetWallpaper;
    private boolean canShare;
    /**
     * Starting caption state. onCreateOptionsMenu also uses it to decide whether the captions
     * toggle appears; it is set only in the constructor, to true.
     */
    private boolean captionsDefault;
    /**
     * Current caption state for every page. It is saved and restored under "CaptionState" and read
     * by getItem when new fragments are built.
     */
    private boolean captionsVisible;
    private ImageCache imageCache;
    /**
     * Set to 2 before the rationale dialog reads it, so the request code matches the literal 2
     * that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Final, so the same receiver instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
    /**
     * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast.
     * It keeps the success toast from appearing for wallpaper changes this activity did not make.
     */
    private boolean awaitingWallpaperResult;

    /**
     * Runs before onCreate, so these are defaults only; onCreate may replace captionsVisible from
     * saved state.
     */
    public Gallery23400_Content() {
        canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
        canShare = true;
        captionsDefault = true;
        awaitingWallpaperResult = false;

        captionsVisible = captionsDefault;
        imageCache = null;
    }

    private Uri savePhotoToGallery(int index, boolean saveForWallpaper) {
        Uri contentUri = null; // Holds the URI of the saved file
        String path = getPhotoAssetPath(index);

        if (path != "") {

                Uri photoUri = Uri.parse(path);

                if (photoUri != null) {

                    String filename = photoUri.getLastPathSegment();
                    // The extension starts at the last dot and keeps it, so "a.b.jpg" gives
                    // ".jpg".
                    String ext = filename.substring(filename.lastIndexOf("."));
                    if (saveForWallpaper) {
                        if (filename != null && !"".equals(filename)) {
                            ext = filename.substring(filename.lastIndexOf("."));
                            filename = "wallpaper";
                        } else {
                            filename = "wallpaper";
                            ext = ".jpg";
                        }
                    } else {
                        // A missing name falls back to "image.jpg" when the copy is not for the
                        // wallpaper.
                        if (filename == null || "".equals(filename)) {
                            filename = "image";
                            ext = ".jpg";
                        }
                    }

                    File dir;
                    // From API 8 the system Pictures directory is used. Older versions build the
                    // same Pictures path under the external storage root by hand. Both routes end
                    // in the same named subfolder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
                    } else {
                        dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
                    }

                    // The folder tree must exist before buildUniqueFileUri tests names inside it
                    // and before the copy opens the file.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    String output = dir.getAbsolutePath();

                    // Pick a file name that doesn't exist yet in the directory
                    if (output != null) {
                        output = buildUniqueFileUri(output, filename, ext);
                    }

                    if (output != null) {
                        contentUri = Uri.parse(output);
                    }

                    File resultFile = null;
                    if (contentUri != null) {
                        resultFile = new File(contentUri.getPath());
                    }


                    // Copy the asset into the new file
                    if (resultFile != null) {

                        AssetFileDescriptor in = null;
                        try {

                            in = getResources().getAssets().openFd(path);

                            // Runs before the scanner broadcast, so the scanner only sees a
                            // complete file.
                            copyAssetToFile(in, resultFile);

                            // Let the media scanner know that the file was created
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                            sendBroadcast(scanFileIntent);
                            return contentUri;

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A partial copy is dropped, so it is neither registered nor offered.
                            resultFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
        }

        return contentUri;
    }

    private static String buildUniqueFileUri(String dir, String filename, String extension) {

        String result = null;

        String file = filename + extension;
        File dest = new File(dir, file);

        // Loop and create incrementing filenames until no file with that name exists
        int i = 0;
        while (dest.exists()) {
            i++;
            file = filename + i + extension;
            dest = new File(dir, file);
        }

        result = "file://" + dir + File.separator + file;

        return result;
    }

    /**
     * Requests permission to save file to external storage, then saves
     * and sets it as the wallpaper.
     */
    private void requestStoragePermissionAndApply() {


        // The dialog callback reads this field later, so it must be set before the dialog is
        // built.
        permissionRequestCode = 2;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Asks whether an explanation should be shown first, which is the case after the user
            // has already denied the permission once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String dialogText = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both dialog buttons share this listener, so the button id decides what
                        // happens. Only OK requests the permission; Cancel just closes the dialog
                        // and nothing is saved.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery23400_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };


                // Show the explanation with the same listener on both buttons
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(dialogText)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();


            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);

            }
        } else {

            // The permission is already held, so the current page goes straight to the wallpaper
            // flow. When the permission is requested instead, onRequestPermissionsResult continues
            // the flow.
            applyAsWallpaper(photoPager.getCurrentItem());

        }

    }

    /**
     * Out-of-range positions are ignored, so callers may pass neighbours such as -1 or count
     * without checking. The fragment is fetched through the adapter's instantiateItem, which
     * returns the existing fragment or creates one and refreshes the weak reference for that
     * position.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate) {
        // Check for invalid position
        if (position >= 0 && position < pagerAdapter.getCount()) {

            // Get the fragment for this position
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);

            // Update the captions if the fragment was found
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset into dest through an 8192-byte buffer. It closes both streams whether the
     * copy succeeds or not, and rethrows any IOException after logging it, so savePhotoToGallery
     * can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dest) throws IOException {

        int bufferSize = 8192;

        InputStream input = null;
        BufferedOutputStream output = null;
        try {
            try {
                byte[] buf = new byte[bufferSize];
                input = new BufferedInputStream(src.createInputStream());
                output = new BufferedOutputStream(new FileOutputStream(dest));

                int len = 0;
                // read returns -1 at end of stream. The last chunk may be shorter than the buffer,
                // which is why only len bytes are written.
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }

            } finally {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Scroll state changes need no handling
    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    // Keeps the captions of the visible pages in sync while scrolling
    @Override
    public final void onPageScrolled(int i, float v, int offsetPixels) {
        // During a swipe, page i is on the left and page i+1 on the right, so both visible pages
        // get the current state without animation. On the last page, i+1 equals the count and
        // setFragmentCaptions ignores it.
        setFragmentCaptions(i, captionsVisible, false);
        setFragmentCaptions(i + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's cached view and updates the caption
     * of the newly selected page.
     */
    @Override
    public final void onPageSelected(int i) {
        photoPager.cachedImageView = null;
        setFragmentCaptions(i, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Gives analytics the same title that onCreate shows in the toolbar.
        return getString(R.string.Gallery23400_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Replaces the two unpinned detail styles with their pinned counterparts; any other style
        // id from the base class is returned unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed to the shared helper as is.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Initiates sharing or wallpaper action corresponding to the selected context menu item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result;
        int selectedPage = photoPager.getCurrentItem();

        // Guards against an empty pager before any menu action uses the page index.
        if (selectedPage == -1) {
            result = super.onContextItemSelected(item);
        } else {
            // Make sure a valid page is selected before handling menu options
            // Handle item selection
            switch (item.getGroupId()) {

                case 1:
                    if (canSetWallpaper) {
                        // Goes through the permission flow rather than calling applyAsWallpaper
                        // directly, because saving the copy needs write access to external
                        // storage.
                        requestStoragePermissionAndApply();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    if (canShare) {
                        // Null when the page has no asset path, in which case nothing is launched.
                        Intent intent = createShareIntent(selectedPage);

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onContextItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery23400_activity_title);

        // Restore the caption preference
        if (savedInstanceState != null) {
            // A missing key restores as visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        Bundle extras;

        // Create the image cache
        imageCache = ImageCache.getInstance(this);

        // Register the listener for the wallpaper changed action
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity, so a wallpaper change that lands while
        // the activity is paused still produces the toast.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Set up the view pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        // A missing extra or a value of -1 leaves the pager on its first page.
        if (useIntentIndex) {
            int startingPosition = -1;
            extras = getIntent().getExtras();
            if (extras != null) {
                startingPosition = extras.getInt("index_position", -1);
            }
            if (startingPosition != -1) {
                // Set without scrolling
                photoPager.setCurrentItem(startingPosition, false);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adMode = AppConstants.adMode;
        AdHelper
                .init();
    }

    /**
     * Initialize the context menu, adding option based on
     * user capabilities.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are what onContextItemSelected switches on; the item ids are all 0.
        if (canSetWallpaper) {
            menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflate the menu resources, adding and removing any
     * option items based on available user capabilities.
     *
     * @param menu The Menu object to populate
     * @return The result of the superclass call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resources into the menu supplied by the activity
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The toggle appears only when captions start out visible.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }


            // Remove the item since the user can't set the wallpaper
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Added in code with the R.id.share id, so onOptionsItemSelected handles it under that
        // case and keeps it in the toolbar.
        if (canShare) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister receivers
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Respond to options menu selections.
     *
     * @param item The selected menu item
     * @return True for handled events.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled, so only the default case defers to the base class.
        boolean result = true;

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.set_as_wallpaper:
                // No canSetWallpaper check is needed here because onCreateOptionsMenu removes this
                // item when it is false; applyAsWallpaper checks it again anyway.
                requestStoragePermissionAndApply();
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(photoPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            case R.id.captions:
                // Toggle caption visibility
                captionsVisible = !captionsVisible;
                // Show caption on this fragment (animate it)
                int currentIndex = photoPager.getCurrentItem();
                // Only the page in view animates; the others switch instantly below.
                setFragmentCaptions(currentIndex, captionsVisible, true);

                // Show caption without animation for all other fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {

                    // Get a reference to the fragment (if it exists)
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentReferences.get(i);

                    PhotoViewerFragment fragment = null;
                    if (fragmentReference != null) {
                        fragment = (PhotoViewerFragment) fragmentReference.get();
                    }

                    // Show/hide the caption on the matching fragment
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Called when an activity uses a call to ActivityCompat.requestPermissions to request permissions
     * for an operation on storage.
     *
     * @param requestCode  The request code specified with the request
     * @param permissions  The permissions being requested
     * @param grantResults The results of the permission request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    applyAsWallpaper(photoPager.getCurrentItem());

                }
                break;
            }

            default: {
                // Other requests are passed up
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Also restored here with the same default of visible; this runs after onCreate, so
            // the value from onCreate is overwritten with the same saved value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Save the caption visibility setting
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate casts R.id.pager in this layout to PhotoViewPager, so the layout has to provide
        // that view type.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds an ACTION_SEND for the page's asset, wrapped in a chooser. The MIME type is always
     * image/jpeg, and the stream URI is the app's asset provider authority followed by the asset
     * path. Returns null when the page has no asset path.
     */
    private Intent createShareIntent(int selectedPage) {
        Intent intent = null;

        if (canShare) {
            if (canShare) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String path = getPhotoAssetPath(selectedPage);

                if (path != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + path));
                } else {
                    intent = null;
                }
            }
        }

        // Only a built intent is wrapped, so null passes through to the caller.
        if (intent != null) {
            // Launch a share intent
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }

        return intent;
    }

    /**
     * Maps a page index to its asset path under the gallery folder. For example, index 0 with the
     * entry "rose.jpg" becomes "Gallery23400/gallery_271988_182190_23400/rose.jpg". A negative,
     * too large or blank entry yields the empty string, which callers treat as "no photo".
     */
    private String getPhotoAssetPath(int selectedPage) {

        String[] photoArray = getResources().getStringArray(R.array.Gallery23400_photo_files);

        if (selectedPage >= 0 && selectedPage < photoArray.length && !"".equals(photoArray[selectedPage])) {
            return "Gallery23400/gallery_271988_182190_23400/" + photoArray[selectedPage];
        } else {
            return "";
        }
    }

    /**
     * Two routes lead to the wallpaper. From API 9, or when WallpaperHelper asks for the chooser,
     * the asset is saved to the gallery and handed to a "Set as" chooser. Otherwise the asset
     * stream is written straight to WallpaperManager. Nothing happens when canSetWallpaper is
     * false or the path is empty.
     */
    private void applyAsWallpaper(int index) {
        Uri contentUri = null;

        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {

                if (canSetWallpaper) {

                    String path = getPhotoAssetPath(index);

                    if (path != "") {

                        // Save a copy to the gallery and offer the "Set as" chooser for it
                        contentUri = savePhotoToGallery(index, canSetWallpaper);

                        File resultFile = new File(contentUri.getPath());

                        Uri imageUri = null;


                            // Try to obtain a URI for the gallery entry
                            String resultFileAbsolutePath = resultFile.getAbsolutePath();

                            // Looks up an existing MediaStore row whose DATA path equals the saved
                            // file, because the chooser needs a content URI rather than a file
                            // URI.
                            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{resultFileAbsolutePath}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                // Turns the row id into a content URI, for example id 42 gives the
                                // images URI with "/42" appended.
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                            } else if (resultFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, resultFileAbsolutePath);
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            // Send the user on an intent to set the image as a wallpaper
                            if (imageUri != null) {

                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                intent.setDataAndType(imageUri, "image/*");
                                // Repeats the type as a "mimeType" extra in addition to the
                                // intent's own data type.
                                intent.putExtra("mimeType", "image/*");

                                // Grant temporary read and write access to the image
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                // Wrap the intent in a chooser with its title
                                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                                // Start the chooser in a new task
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // Launch the activity
                                // Analytics
                                getActivityTitleForAnalytics();
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {

                                    // Use the fallback handler if there is one, else set the wallpaper directly
                                    if (WallpaperHelper.hasFallback()) {
                                        WallpaperHelper.showFallback(this);
                                    } else {
                                        try {
                                            if (path != "") {
                                                try {
                                                    // Set up monitoring to show toast for the new wallpaper when finished
                                                    awaitingWallpaperResult = true;

                                                    // Set image as wallpaper
                                                    InputStream inWallpaper = getResources().getAssets().open(path);
                                                    try {
                                                        WallpaperManager.getInstance(this).setStream(inWallpaper);
                                                    } finally {
                                                        // Closed in finally so the asset stream is released
                                                        // even when setStream throws.
                                                        inWallpaper.close();
                                                    }

                                                    // Analytics
                                                    getActivityTitleForAnalytics();
                                                } catch (IOException e3) {
                                                    // Lowered on failure so a later, unrelated wallpaper
                                                    // change does not show a success toast.
                                                    awaitingWallpaperResult = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (NullPointerException e3) {
                                            // Ignored
                                        }
                                    }
                                }
                            }

                    }
                }
            } else {
                // Used before API 9 when no chooser is wanted: the asset is set directly, with no
                // gallery copy and no MediaStore entry.
                String path = getPhotoAssetPath(index);

                if (path != "") {
                    try {
                        // Set up monitoring to show toast for the new wallpaper when finished
                        awaitingWallpaperResult = true;

                        // Set image as wallpaper
                        InputStream inWallpaper = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inWallpaper);
                        } finally {
                            inWallpaper.close();
                        }

                        // Analytics
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows one success toast per direct wallpaper write and then lowers the flag. The chooser
     * route never raises the flag, so wallpapers set through another app produce no toast here.
     */
    private final class WallpaperResultReceiver extends BroadcastReceiver {

        /**
         * Receives the broadcast indicating that the wallpaper was changed.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Display wallpaper success toast
            if (awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }

    /**
     * Adapter for generating fragments for view pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps pager position to the fragment last created there. The references are weak, so this
         * map does not keep destroyed fragments alive. Entries are cleared but never removed, so
         * keys for positions seen before remain.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the stored reference once the base adapter has destroyed the fragment, so the
            // caption toggle no longer reaches it.
            super.destroyItem(container, position, object);
            // Clean up references for destroyed fragments
            WeakReference<Fragment> fragmentReference = fragmentReferences.get(position);
            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }

        @Override
        public final int getCount() {

            // Get the number of photos via the photo_files array resource
            String[] photos = getResources().getStringArray(R.array.Gallery23400_photo_files);

            return photos.length;
        }

        @Override
        public final Fragment getItem(int i) {
            PhotoViewerFragment f = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photos = resources.getStringArray(R.array.Gallery23400_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery23400_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery23400_photo_captions);

                if (photos != null && titles != null && captions != null) {
                    // Each fragment gets the full asset path, its title and caption, the current
                    // caption state and the shared image cache. f stays null if any array is
                    // missing.
                    f = PhotoViewerFragment.newInstance("Gallery23400/gallery_271988_182190_23400/" + photos[i], titles[i], captions[i], captionsVisible, imageCache);
                }

            }

            return f;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns either a fragment restored from saved state or one newly
            // built by getItem. The cast assumes every page is a PhotoViewerFragment.
            Object o = super.instantiateItem(container, position);

            // Hang on to a reference of each instantiated fragment to retrieve image later
            if (o != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) o;
                WeakReference<Fragment> wr = fragmentReferences.get(position);
                // Any older reference for this position is cleared before the new fragment
                // replaces it.
                if (wr != null) {
                    wr.clear();
                }
                fragmentReferences.put(position, new WeakReference<Fragment>(f));
            }

            return o;
        }

    }

}
