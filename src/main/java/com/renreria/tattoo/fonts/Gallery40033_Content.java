package com.renreria.tattoo.fonts;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery40033_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // true to use the index position extra of the Intent.
    private boolean useIntentIndex = true;

    // The wallpaper option is available unless WallpaperSupport disables it.
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();

    private boolean shareEnabled = true;

    // Set this to false to hide the captions menu option. This is also the initial caption state.
    private boolean captionsEnabledByDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    // used to trigger the wallpaper set successfully toast
    private boolean wallpaperChangePending = false;

    // Manages the current state of the captions. Stored in Bundle
    // to keep the caption state across orientation changes. If this is set to 'true', this will
    // enable the displaying of photo captions.
    private boolean captionsVisible = captionsEnabledByDefault;

    // Helper handed to each photo fragment for its caption.
    private ImageCache imageCache = null;

    /**
     * PagerAdapter used for displaying the individual photo fragments
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /*
         * Keeps a WeakReference to each Fragment that is instantiated for its page,
         * so that the captions of all pages can be updated.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is cleared but kept, so a later lookup for this position yields a null
            // fragment. Callers must check for that, as onOptionsItemSelected does.
            super.destroyItem(container, position, object);

            // clear the WeakReference
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The count is read again from resources on each call. It must match the photo_titles
            // and photo_captions arrays, because getItem indexes all three with the same position.
            String[] photoFiles = getResources().getStringArray(R.array.Gallery40033_photo_files);
            return photoFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null, and is returned as null, when resources or any of the three arrays are
            // missing.
            PhotoViewerFragment pvf = null;

            Resources r = getResources();

            if (r != null) {
                String[] photoFiles = r.getStringArray(R.array.Gallery40033_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery40033_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery40033_photo_captions);
                if ((photoFiles != null) && (titles != null) && (captions != null)) {
                    // load the image from the asset file
                    String imageURL = "Gallery40033/gallery_271988_182190_40033/" + photoFiles[position];

                    pvf = PhotoViewerFragment.newInstance(
                            imageURL,
                            titles[position],
                            captions[position],
                            captionsVisible,
                            imageCache);
                }
            }

            return pvf;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment already added for this position, and
            // calls getItem only when there is none. This means setFragmentCaptions can create a
            // page fragment as a side effect.
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                // The cast holds because getItem only ever creates PhotoViewerFragment instances.
                PhotoViewerFragment f = (PhotoViewerFragment) result;
                // get a WeakRef to the Fragment
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                // clear the existing value
                if (ref != null) {
                    ref.clear();
                }

                // Set a WeakReference to the Fragment
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return result;
        }
    }

    /**
     * Exports the selected photo to the pictures directory, returning the file URI to the new file.
     * If targetIsWallpaper is true, the file is named "wallpaper" and keeps the photo's extension.
     *
     * @param photoPosition Position of the photo in the photos array within arrays.xml
     * @return file URI
     */
    private Uri exportPhotoToGallery(int photoPosition, boolean targetIsWallpaper) {
        Uri selectedPhotoURI = null;
        Uri exportedFileURI = null;

        String assetFile = getPhotoAssetPath(photoPosition);
        if (assetFile != "") {
            selectedPhotoURI = Uri.parse(assetFile);
            if (selectedPhotoURI != null) {
                String filename = selectedPhotoURI.getLastPathSegment();
                // The extension keeps its dot, so "rose.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));

                // A wallpaper export is renamed but keeps its extension. For example, "rose.png"
                // becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
                if (targetIsWallpaper) {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if ((filename == null) || ("".equals(filename))) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File externalStorageDirectory = null;

                // API 8 is the first level with getExternalStoragePublicDirectory. Below it, the
                // same Pictures/Tattoo Fonts path is built by hand under the external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    externalStorageDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
                } else {
                    externalStorageDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Tattoo Fonts");
                }

                // If needed, create the base images directory structure
                if (!externalStorageDirectory.exists()) {
                    // The result of mkdirs is not checked. If the directory is missing,
                    // FileOutputStream fails in copyAssetToFile with an IOException, which is
                    // caught below.
                    externalStorageDirectory.mkdirs();
                }

                String sdcardPath = externalStorageDirectory.getAbsolutePath();
                String exportedFilePath = null;

                if (sdcardPath != null) {
                    exportedFilePath = sdcardPath;
                    // Generate a unique file URI and ensure that the file does not already exist
                    exportedFilePath = uniqueFileUri(exportedFilePath, filename, extension);
                }

                File exportedFile = null;
                if (exportedFilePath != null) {
                    exportedFileURI = Uri.parse(exportedFilePath);
                    if (exportedFileURI != null) {
                        exportedFile = new File(exportedFileURI.getPath());
                    }
                }

                if (exportedFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the APK. A compressed
                        // asset throws an IOException, which is handled below.
                        AssetFileDescriptor sourceAsset = getResources().getAssets().openFd(assetFile);
                        // export the asset to the SD card
                        copyAssetToFile(sourceAsset, exportedFile);

                        // notify the media scanner that a new file exists
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedFileURI);
                        // The scan runs asynchronously. The MediaStore lookup in
                        // setPhotoAsWallpaper can run before it finishes, which is why that code
                        // inserts a row when none is found.
                        sendBroadcast(mediaScannerIntent);

                        return exportedFileURI;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // A partial copy is dropped, so it is neither registered nor offered.
                        exportedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return exportedFileURI;
    }

    // Generates a unique incremented file URI so that existing files are not overwritten.
    private static String uniqueFileUri(String targetDirectoryPath, String prefix, String extension) {
        File targetFile = null;
        String targetFilePath = targetDirectoryPath;
        String filename = prefix + extension;
        targetFile = new File(targetFilePath, filename);

        // Names are tried in order: the plain name first, then with a counter. For example:
        // wallpaper.png, wallpaper1.png, wallpaper2.png. The first name with no existing file is
        // used.
        int counter = 0;
        while (targetFile.exists()) {
            counter += 1;
            filename = prefix + counter + extension;
            targetFile = new File(targetFilePath, filename);
        }

        return "file://" + targetFilePath + File.separator + filename;
    }

    // Copies the asset to the target file.
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File targetFile) throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Data moves in 8192-byte chunks. Only the bytes actually read are written, so a short
            // final chunk does not copy leftover buffer contents.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // The exception is rethrown so the caller skips the media scan and the return inside
            // its try.
            throw ioe;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    // Closing the buffered output stream flushes any bytes still held in its
                    // buffer to the file.
                    outputStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Requests the WRITE_EXTERNAL_STORAGE permission if needed, then sets the current photo
     * as wallpaper.
     */
    private int permissionRequestCode;

    private void requestStoragePermissionThenSetWallpaper() {
        // This value must match the literal 2 in the direct request below and in
        // onRequestPermissionsResult.
        permissionRequestCode = 2;

        int writeExternalStorageAllowed = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalStorageAllowed != PackageManager.PERMISSION_GRANTED) {
            // Check if we should show an explanation before requesting the permission
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                final String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        switch(i) {
                            // Only the positive button leads to the permission request. Any other
                            // button just dismisses the dialog, and the wallpaper is not set.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Request the permission. The result will be received in the Activity's onRequestPermissionsResult callback.
                                ActivityCompat.requestPermissions(Gallery40033_Content.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                                break;

                            default:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create()
                        .show();
            } else {
                // Request the permission. The result will be received in the Activity's onRequestPermissionsResult callback.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With the permission already granted, the wallpaper is set at once. Otherwise it is
            // set only from onRequestPermissionsResult.
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            // This is the request code used in requestStoragePermissionThenSetWallpaper. The page
            // used is whichever is current when the result arrives.
            case 2:
                // If the permission is granted, set the wallpaper
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Clears the pager's cached view and refreshes the caption of the page at the position.
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        pager.cachedImageView = null;

        setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // update the caption state of the page and its right neighbor
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery40033_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();

        // Always show the appbar (non-scrolling).
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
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

    /**
     * @return true if the parent activity should be reachable using a
     * navigational "up button" on the detail view
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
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
        // The action applies to the page currently shown in the pager.
        int position = pager.getCurrentItem();
        boolean result = false;

        if (position != -1) {
            // position is set.
            switch (item.getGroupId()) {
                // The group ids 1 and 3 must match those used in onCreateContextMenu. Group 2 is
                // consumed and does nothing.
                case 1:
                    // Wallpaper menu item
                    if (wallpaperEnabled) {
                        requestStoragePermissionThenSetWallpaper();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;

                case 3:
                    // Share menu item
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery40033_activity_title);

        // "CaptionState" is the key also used in onSaveInstanceState and onRestoreInstanceState. A
        // missing key reads as true.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }
        // This must be set before setAdapter below, because getItem hands imageCache to every
        // fragment it creates.
        imageCache = ImageCache.getInstance(this);

        // register to receive wallpaper change notifications
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // Define the width of the margin (space) between images
        int pageMarginWidthDIP = 16;

        // Calculate the appropriate pixel width
        int pageMarginWidthPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                pageMarginWidthDIP,
                getResources().getDisplayMetrics());

        // Apply the margin to the pager and the pager adapter
        pager.setPageMargin(pageMarginWidthPixels);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }

            // A missing "index_position" extra reads as -1 and leaves the pager on its first page.
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adMode = AppConstants.adMode;
        AdHelper.init();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, android.view.Menu.NONE, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, android.view.Menu.NONE, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Hide the captions menu option if necessary
        if (menu != null) {
            // captionsEnabledByDefault also decides whether the captions menu item exists at all.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added here rather than in the menu XML. Its id R.id.share is
            // handled in onOptionsItemSelected.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister to receive wallpaper change notifications
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /*
     * Handles menu item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle the captions on/off
                captionsVisible = !captionsVisible;

                // set the visibility of the current fragment's caption
                int currentPagerItem = pager.getCurrentItem();
                // Only the visible page animates. The other pages change without animation.
                setFragmentCaptions(currentPagerItem, captionsVisible, true);

                // set the visibility of the other instantiated items
                for (int i = 0; i < pagerAdapter.getCount(); i += 1) {
                    // Care of memory leak avoidance, get a WeakReference
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    Fragment f = null;
                    if (ref != null) {
                        f = ref.get();
                    }
                    if ((i != currentPagerItem) && (f != null)) {
                        // set the caption visible on neighbors
                        ((PhotoViewerFragment) f).setCaptionVisible(captionsVisible, false);
                    }
                }

                result = true;
                break;

            case R.id.set_as_wallpaper:
                requestStoragePermissionThenSetWallpaper();
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key and default as onCreate.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /*
     * Apply the visibility state to the caption of the Fragment at the position, if the position
     * is within the adapter's range.
     */
    private void setFragmentCaptions(int position, boolean captionsVisible, boolean animate) {
        // Positions outside 0..count-1 are ignored. For example, position + 1 on the last page is
        // ignored, and so is -1.
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            // Going through instantiateItem also refreshes the weak reference kept for this
            // position.
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (viewerFragment != null) {
                viewerFragment.setCaptionVisible(captionsVisible, animate);
            }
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
        setContentView(R.layout.photo_main);
    }

    /**
     *
     * @param selectedPhotoPosition should be the photo index within the current ViewPager adapter.
     * @return the asset path of the photo, or "" if there is none
     */
    private String getPhotoAssetPath(int selectedPhotoPosition) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery40033_photo_files);

        String result = "";
        // A position outside the array, such as -1 or the count, yields "".
        if ((selectedPhotoPosition >= 0) && (selectedPhotoPosition < photoFiles.length)) {
            String filename = photoFiles[selectedPhotoPosition];
            if (!"".equals(filename)) {
                result = "Gallery40033/gallery_271988_182190_40033/" + filename;
            }
        }

        return result;
    }

    /**
     *
     * @return an intent to share the photo
     */
    private Intent createShareIntent(int selectedPosition) {
        Intent shareIntent = null;

        if (!shareEnabled) {
            // share is disabled

        } else {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            String assetPath = getPhotoAssetPath(selectedPosition);
            if (assetPath != "") {
                // The stream is a content URI with the asset path appended. Sharing reads the
                // asset through a content provider, without exporting the file as the wallpaper
                // path does.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            // Use the Intent chooser, showing the UI to perform the action
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Called to set the current image as wallpaper. Either the WallpaperManager is used directly,
     * or the photo is exported and the user is shown a chooser for ACTION_ATTACH_DATA.
     *
     * @param position Position within the photo's pager.
     */
    private void setPhotoAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            // feature has been disabled via code

        } else {
            // Below API 9, and only when WallpaperHelper.useSetAsChooser() is false, the asset
            // is streamed straight to WallpaperManager. In all other cases the photo is exported
            // and offered through ACTION_ATTACH_DATA.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.useSetAsChooser()) {
                // set the wallpaper ourselves
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast from this change finds it set. It is cleared again on failure
                        // so that a later wallpaper change made elsewhere does not show the
                        // success toast.
                        wallpaperChangePending = true;

                        InputStream inputStream = getResources().getAssets().open(assetPath);

                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // use Android's wallpaper picker
                if (wallpaperEnabled) {
                    // get the file URI of the image and add it to the Gallery
                    Uri exportedFileURI = exportPhotoToGallery(position, wallpaperEnabled);

                    String assetFile = getPhotoAssetPath(position);
                    if (assetFile != "") {
                        // add file to the MediaStore
                        File mediaFile = new File(exportedFileURI.getPath());

                        String mediaFileAbsolutePath = mediaFile.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();

                        Uri mediaContentUri = null;
                        String[] projection = new String[] {MediaStore.Images.Media._ID };

                        // only query with one argument
                        String where = MediaStore.Images.Media.DATA + "=? ";
                        String[] whereVal = { mediaFileAbsolutePath };

                        // find the file
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, where, whereVal, null);

                        // An existing MediaStore row for the file is reused. A new row is inserted
                        // only when none is found and the file exists on disk.
                        if ((cursor != null) && cursor.moveToFirst()){
                            // get the entity ID and construct a content URI (this is a row in the MediaStore)
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            mediaContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (mediaFile.exists()) {
                            // add the image to the media library
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, mediaFileAbsolutePath);
                            mediaContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (mediaContentUri != null) {
                            Intent attachDataIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachDataIntent.setDataAndType(mediaContentUri, "image/*");
                            attachDataIntent.putExtra("mimeType", "image/*");

                            // add flags to allow the content to be read
                            attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(attachDataIntent, getString(R.string.set_as_chooser_title));

                            // The chooser target is started in a new task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // There were no activities to respond

                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // set the wallpaper ourselves
                                    try {
                                        if (assetFile != "") {
                                            try {
                                                wallpaperChangePending = true;

                                                InputStream inputStream = getResources().getAssets().open(assetFile);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);

                                                try {
                                                    wm.setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperChangePending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears at most once per change this activity started, because the flag is
            // cleared right after.
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }
}
