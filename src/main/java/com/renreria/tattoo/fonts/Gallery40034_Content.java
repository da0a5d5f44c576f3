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
import android.support.v4.content.ContextCompat;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery40034_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    int currentPosition = -1;

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager pager;

    private int permissionRequestCode;

    private boolean scrollToIntentIndex = true;

    private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();

    private boolean canShare = true;

    private boolean captionsDefault = true;

    private boolean captionsVisible = captionsDefault;

    private ImageCache imageLoader = null;

    /**
     * Exports the photo asset at the given position to a public shared storage directory.
     *
     * @param position  the index position of the photo to export.
     * @param asWallpaper if true, use file naming format specific to wallpaper image.
     *
     * @return  The file-based URI of the export target, or null if none could be created.
     */
    private Uri exportImage(int position, boolean asWallpaper) {
        Uri assetUri = null;
        File exportFile = null;
        String filePath = null;

        // Get the photo's asset file name from the array of photo files in the package.
        String photoFile = getPhotoAssetPath(position);
        if (photoFile != "") {
            // Create an asset URI so we can get information about the file.
            assetUri = Uri.parse(photoFile);
        }
        if (assetUri != null) {
            // Keep the asset's name and extension, unless exporting as wallpaper.
            String fileName = assetUri.getLastPathSegment();
            String fileExt = fileName.substring(fileName.lastIndexOf("."));
            // A wallpaper export keeps the asset's extension and is named "wallpaper", so
            // uniqueFileUri yields wallpaper.jpg, wallpaper1.jpg and so on.
            if (asWallpaper) {
                if (fileName != null && !"".equals(fileName)) {
                    fileExt = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }

            // Get a shared filesystem directory where we can export the file.
            File picturesDir;
            // getExternalStoragePublicDirectory exists only from API 8; older systems build the
            // Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picturesDir =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Tattoo Fonts");
            } else {
                picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Tattoo Fonts");
            }
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }

            // Create a unique file name so we don't overwrite other exports.
            String dirPath = picturesDir.getAbsolutePath();
            if (dirPath != null) {
                filePath = uniqueFileUri(dirPath, fileName, fileExt);
            }

            // If we have a file naming solution, create a Uri using the path.
            if (filePath != null) {
                // A file URI, so getPath() gives the absolute path of the export target.
                assetUri = Uri.parse(filePath);
                if (assetUri != null) {
                    exportFile = new File(assetUri.getPath());
                }
            } else {
                assetUri = null;
            }

            // If we have a valid output file, copy the asset over to the export file.
            if (exportFile != null) {
                try {
                    final AssetFileDescriptor mAFD =
                            getResources().getAssets().openFd(photoFile);
                    copyAssetToFile(mAFD, exportFile);

                    // Have the media scanner scan the new file and reflect it in the media store.
                    Intent mediaScanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
                    // Lets the media store, and so gallery apps and the MediaStore query in
                    // setAsWallpaper, see the new file.
                    sendBroadcast(mediaScanIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is dropped, so it is neither registered nor offered.
                    exportFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return assetUri;
    }

    private static String uniqueFileUri(String basePath, String name, String ext) {
        int counter = 0;
        String resultName = name + ext;

        File f = new File(basePath, resultName);
        while (f.exists()) {
            counter++;
            resultName = name + counter + ext;
            f = new File(basePath, resultName);
        }

        // Returns a file URI string rather than a plain path; exportImage parses it and takes
        // getPath() to rebuild the File.
        return "file://" + basePath + File.separator + resultName;
    }

    /**
     * Checks whether the WRITE_EXTERNAL_STORAGE permission has been granted, requesting it
     * if needed, and sets the current photo as wallpaper when it already is.
     *
     * Runtime permission requests are handled by an Activity callback method, which requires
     * us to declare our request code so we can pick out our request in the callback.
     */
    private void checkStoragePermission() {

        // The request code used in ActivityCompat.requestPermissions()
        // and returned in the Activity's onRequestPermissionsResult()
        permissionRequestCode = 2;

        // If permission has not been granted, request it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user; the permission is requested
                // once the user confirms the dialog.
                String alertMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface formDialog, int btnClicked) {
                        switch (btnClicked) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The result is returned to the Activity's
                                // onRequestPermissionsResult() callback method.
                                ActivityCompat.requestPermissions(Gallery40034_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(alertMessage)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();

            } else {

                // Request the permission. The result will be returned
                // in the Activity's onRequestPermissionResult() callback methods.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);

            }
        } else {
            // Permission has already been granted.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    private void setPhotoCaptions (int position, boolean visible, boolean animated) {
        // Positions outside the adapter are ignored, so callers may pass position + 1 on the last
        // page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment for the position when one is attached,
            // and also refreshes its entry in fragmentRefs.
            Object imageHolder = pagerAdapter.instantiateItem(pager, position);
            if (imageHolder != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)imageHolder;
                fragment.setCaptionVisible(visible, animated);
            }
        }
    }

    private static void copyAssetToFile (AssetFileDescriptor assetDesc, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] copyBuffer = new byte[8192];
        int read = 0;
        // Streams are closed and nulled inside the try on success, so the finally block closes
        // them only when the copy failed part way.
        try {
            in = new BufferedInputStream(assetDesc.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            // Only the first 'read' bytes are written because the last chunk is usually shorter
            // than the 8192-byte buffer.
            while((read = in.read(copyBuffer)) != -1) {
                out.write(copyBuffer, 0, read);
            }

            in.close();
            in = null;
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so exportImage skips the media scanner broadcast for a file that was not
            // fully written.
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser intent that shares the photo at the given position.
     * <p>
     * Uses the EXTRA_STREAM extra to inform the destination application that a media file
     * is being shared. The extra's URI value points at the photo asset through the app's
     * asset content provider.
     *
     * @param position Index position of the photo.
     * @return A chooser intent which provides the user with share options.
     */
    private Intent createShareIntent(int position) {
        // Returns null when sharing is off or there is no asset path, so callers must check before
        // startActivity.
        Intent chooserIntent = null;
        Intent shareIntent = null;

        if (canShare) {
            if (canShare) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // Share MIME type is a single image.
                shareIntent.setType("image/jpeg");

                String assetFile = getPhotoAssetPath(position);
                if (assetFile != "") {
                    shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            Uri.parse("content://" + getPackageName() + ".provider.FileAssetProvider/" + assetFile));
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            chooserIntent = Intent.createChooser(
                    shareIntent,
                    getString(R.string.share_using));
        }
        return chooserIntent;

    }

    /**
     * Get the photo file's path and name for a specific photo that is part of the package.
     * The path and name is needed to create a URI that refers to the file.
     *
     * @param position  The pager index position of the desired photo.
     * @return  The path and file name of the photo asset within the package, or an empty string.
     */
    private String getPhotoAssetPath (int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery40034_photo_files);
        String photoFile = "";

        // Build the asset path from the photo file to enable sharing or setting as wallpaper.
        if (position >= 0 && position < photoFiles.length) {
            String filePath = photoFiles[position];
            if (!"".equals(filePath)) {
                // This folder prefix must match the one in PhotoPagerAdapter.getItem, or shared
                // and exported files will differ from the displayed ones.
                photoFile = "Gallery40034/gallery_271988_182190_40034/" + photoFiles[position];
            }
        }
        return photoFile;
    }

    /**
     * Sets the current photo as the system wallpaper image. Has no effect if setting the
     * wallpaper is not enabled.
     *
     * Before Gingerbread the asset stream is handed to WallpaperManager directly. Otherwise the
     * photo is exported, registered in the media store and offered to other apps through a
     * "Set as" chooser; if no activity can handle it, WallpaperHelper or WallpaperManager is
     * used instead.
     */
    private void setAsWallpaper (int position) {

        // Do nothing if wallpaper is not supported.
        if (canSetWallpaper == false) {
            return;
        }

        // Before Gingerbread, unless WallpaperHelper says otherwise, set the wallpaper
        // directly from the asset stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.useSetAsChooser()) {

            // Get the path of the photo asset in the package.
            String assetFile = getPhotoAssetPath(position);

            if (assetFile != "") {
                try {
                    // Set before setStream so WallpaperReceiver can tell this change apart from
                    // wallpaper changes made elsewhere; reset below when the stream fails.
                    wallpaperPending = true;

                    // Send a photo asset stream to WallpaperManager as the system wallpaper.
                    InputStream photoStream = getResources().getAssets().open(assetFile);
                    try {
                        WallpaperManager.getInstance(this).setStream(photoStream);
                    } finally {
                        photoStream.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (canSetWallpaper) {

                // Build a wallpaper-setting intent. If we're unable to do so, no chooser is shown.

                // Get the path of the photo asset, export it and look up the exported file.
                String assetFile = getPhotoAssetPath(position);
                if (assetFile != "") {

                    // canSetWallpaper is always true here, so the export uses the "wallpaper" file
                    // name.
                    Uri localFileUri = exportImage(position, canSetWallpaper);
                    File localFile = new File(localFileUri.getPath());

                    Uri contentUri = null;
                    String path = localFile.getAbsolutePath();
                    // Looks up an existing media store row for the exported path so a repeated
                    // export reuses its content URI instead of inserting a duplicate.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else {
                        // No row yet, usually because the media scanner has not finished; a row is
                        // inserted directly, and only for a file that exists.
                        if (localFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {

                        // Offer the image as "attachable" data.
                        Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(
                                contentUri,
                                "image/*");

// Add an extra to indicate MIME type.
                        setWallpaperIntent.putExtra("mimeType", "image/*");

// Allow receiving apps to read and write the image URI.
                        setWallpaperIntent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                        Intent wallpaperIntent = Intent.createChooser(
                                setWallpaperIntent,
                                getString(R.string.set_as_chooser_title));
                        // Needed when the chooser is started outside a task context, and harmless
                        // from an activity.
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Launch an external activity so the user can initiate the wallpaper operation.
                        getActivityTitleForAnalytics();

                        try {

                            startActivity(wallpaperIntent);

                        } catch (ActivityNotFoundException e) {

                            // No activity handles the chooser intent.
                            // Show the system wallpaper chooser if it is available.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {

                                // No wallpaper chooser available, so set the pager's current
                                // image as the wallpaper directly.
                                try {
                                    // Reuses the asset path checked above; this branch repeats the
                                    // direct setStream path used on older systems.
                                    if (assetFile != "") {
                                        try {
                                            wallpaperPending = true;

                                            // Send a photo asset stream to WallpaperManager as the system wallpaper.
                                            InputStream photoStream = getResources().getAssets().open(assetFile);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }

                                            getActivityTitleForAnalytics();

                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (NullPointerException npex) {
                                    // Do nothing; bail out if it occurs.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // A custom BroadcastReceiver to receive system broadcasts.
    // Responds to the standard android.intent.action.WALLPAPER_CHANGED.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * A receiver for system broadcasts. The only action it is registered for is
     * "android.intent.action.WALLPAPER_CHANGED", which reports that the system
     * wallpaper has changed.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only a change this activity started shows the toast, and the flag is cleared so a
            // second broadcast shows nothing.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Written on the UI thread by setAsWallpaper and read by WallpaperReceiver, which is also
     * called on the main thread by default.
     */
    private boolean wallpaperPending = false;

    /**
     * A FragmentStatePagerAdapter that supplies a PhotoViewerFragment for each photo and
     * keeps weak references to the fragments it instantiates.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Map of current fragment instances, used for updating paged-in images.
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        /**
         * Provide the photo pager with an adapter to provide it with pages, represented as photo viewer fragments.
         *
         * @param fm Owning parent's fragment manager.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays but its referent is cleared, so a lookup for a destroyed page
            // yields null from get().
            WeakReference<android.support.v4.app.Fragment> frag = fragmentRefs.get(position);
            if (frag != null) {
                frag.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the photo files array; the titles and captions arrays are
            // indexed by the same position and must be at least as long.
            return getResources().getStringArray(R.array.Gallery40034_photo_files).length;
        }

        @Override
        public Fragment getItem (int position) {
            Fragment newFragment = null;
            Resources res = getResources();

            if (res != null) {

                String[] photoFiles =
                        res.getStringArray(R.array.Gallery40034_photo_files);

                String[] photoTitles =
                        res.getStringArray(R.array.Gallery40034_photo_titles);

                String[] photoCaptions =
                        res.getStringArray(R.array.Gallery40034_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each fragment gets the shared ImageCache and the current caption state, so
                    // new pages open with captions matching the toggle.
                    newFragment = PhotoViewerFragment.newInstance(
                            "Gallery40034/gallery_271988_182190_40034/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            imageLoader);
                }
            }
            return newFragment;
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment)item;

                // Clears any stale reference before storing the current instance for this
                // position; the map never holds more than one entry per position.
                WeakReference<android.support.v4.app.Fragment> weakFrag = this.fragmentRefs.get(position);
                if (weakFrag != null) {
                    weakFrag.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(frag));
            }
            return item;
        }
    }

    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        // A detail screen always uses the pinned variant of the inherited style; other styles pass
        // through unchanged.
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
             overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();
        boolean handled = false;
        // With no current page the item goes straight to the superclass.
        if (pos != -1) {
            // Group ids 1 and 3 match those used in onCreateContextMenu; group 2 is consumed with
            // no action.
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        checkStoragePermission();
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3:
                    if (canShare) {
                        // Create a sharing intent to send an asset stream to some other app.
                        Intent shareIntent = createShareIntent(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                default:
                    break;
            }
            if (!handled) {
                handled = super.onContextItemSelected(item);
            }

        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setToolbarTitle(R.string.Gallery40034_activity_title);

        // Determine whether captions are visible.
        if (savedInstanceState != null) {
            // Captions default to visible when no state was saved under "CaptionState", the same
            // key written by onSaveInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        // Get the ImageCache instance that is passed to each photo fragment.
        imageLoader = ImageCache.getInstance(this);

        // Set up a receiver that handles the wallpaper-changed broadcast by notifying the user the wallpaper
        // has been set successfully.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // unregister call throws.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        // Instantiate a PagerAdapter that supplies the photo fragments.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the images pager view.
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Insert space between pages, so that we can see bits of image on each side of the displayed image.
        float pagerMargin = 16;
        // Converts 16 dp to pixels for this display, e.g. 32 px at a density of 2.0.
        int pagerMarginPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                pagerMargin,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pagerMarginPx);

        // Assign an adapter to the pager.
        pager.setAdapter(pagerAdapter);
        // This activity is its own page listener; its page callbacks keep the captions in sync.
        pager.setOnPageChangeListener(this);

        // Start at the position passed in the launching intent, if any.
        if (scrollToIntentIndex) {
            int startIndexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // -1 means no index was supplied, and the pager stays on its first page.
                startIndexPosition = extras.getInt("index_position", -1);
            }
            if (startIndexPosition != -1) {
                // false jumps without a scroll animation when opening at the chosen photo.
                pager.setCurrentItem(startIndexPosition, false);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adMode = AppConstants.adMode;

        // Initialize the ads through AdHelper.
        AdHelper.init();

    }

    /**
     * Called when the context menu for this view is being built. It is not
     * safe to hold onto the menu after this method returns.
     *
     * @param menu     The context menu that is being built
     * @param v        The view that the context menu is being built for
     * @param menuInfo Extra information about the item for which the
     *                 context menu should be shown. This information will vary
     *                 depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Set the title for the context menu.
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add the "Set as wallpaper" option to the context menu.
        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove certain menu items based on some simple configuration options.
        if (menu != null) {
            // Remove captions item if captions aren't supported.
            if (captionsDefault == false) {
                menu.removeItem(R.id.captions);
            }
            // Remove "Set as wallpaper" item if the function isn't enabled.
            if (canSetWallpaper == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
// Add Share item to options menu. There's no item in the options menu in the .xml resource.
        if (canShare) {
            // The share item is added in code because the menu resource has none; its id
            // R.id.share is handled in onOptionsItemSelected.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    // Assign a "Share" icon to the item.
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the wallpaper-changed receiver when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the broadcast receiver used for notification of set-as-wallpaper.
        unregisterReceiver(wallpaperReceiver);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // The current page animates the change and other live pages switch at once, so
                // pages scrolled into view already match.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                setPhotoCaptions(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = null;
                    if (fragRef != null) {
                        Fragment frag = fragRef.get();
                        if (frag != null) {
                            fragment = (PhotoViewerFragment) frag;
                        }
                    }
                    // Pages whose fragment reference was cleared are skipped; they get the new
                    // state from getItem or the page callbacks when shown again.
                    if (i!= currentPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                checkStoragePermission();
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Sets the current photo as wallpaper once the storage permission request is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            // Matches permissionRequestCode set in checkStoragePermission. The wallpaper uses the
            // page current when the result arrives, not when it was requested.
            case 2: {
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted. Set as wallpaper.
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Called to retrieve per-instance state from an app's previous Instance.
     * Appears just after the call to #onStart() and before a call to #onResume().
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Determine whether captions are visible.
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate and onSaveInstanceState.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Saves the caption visibility so it can be restored when this activity is recreated.
     *
     * @param savedInstanceState     The state involved
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Only caption visibility is saved here; the pager's current page is not written.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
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

    // Page change callback; nothing to do here.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Page scroll callback: keep the captions of the visible pages in sync.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While scrolling, position and position + 1 are the two pages on screen, so both are
        // updated.
        setPhotoCaptions(position, captionsVisible, false);
        setPhotoCaptions(position + 1, captionsVisible, false);
    }

    // Page selection callback.
    @Override
    public final void onPageSelected(int position) {
        // Pager has changed to a new page. Clear a previous image assignment.
        pager.cachedImageView = null;
        // Clears the pager's cached image view so it is not reused for the new page.
        setPhotoCaptions(position, captionsVisible, false);
    }

    @Override
    protected void setContentView () {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery40034_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
}
