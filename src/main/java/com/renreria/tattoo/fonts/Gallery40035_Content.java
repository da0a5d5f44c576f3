/*
 * Shows the gallery's photos one per page in a swipeable pager, and lets the user toggle captions,
 * share the current photo or set it as the wallpaper. PhotoPagerAdapter builds each page's
 * fragment from three parallel string-array resources: file names, titles and captions. It keeps
 * weak references to the live fragments so that a caption toggle can reach pages other than the
 * current one. Setting a wallpaper first passes a storage permission check. It then either streams
 * the asset straight into WallpaperManager, or copies it to a public Pictures folder, finds or
 * inserts it in the MediaStore and offers a set-as chooser. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while wallpaperPending is
 * set.
 */
package com.renreria.tattoo.fonts;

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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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

/**
 * An activity showing the photos of the Gallery40035 gallery in a view pager.
 */
public class Gallery40035_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; here it only answers
     * isParentReachable.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;

    /**
     * When true, onCreate opens the pager at the page given by the index_position extra; a missing
     * extra or -1 leaves the pager on its first page.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Fixed when the activity is constructed. It decides whether the wallpaper entries appear in
     * both menus, and setAsWallpaper does nothing while it is false.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the captions item, and captionsShown starts out
     * false.
     */
    private boolean captionsAvailable = true;

    /**
     * Kept as a single instance so that onDestroy unregisters the same object that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a wallpaper change started here and cleared on failure or when the change
     * broadcast arrives, so other wallpaper changes do not show the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Only an initial value; onCreate overwrites it from the saved state or from captionsAvailable
     * before any fragment is built.
     */
    private boolean captionsShown = captionsAvailable;
    /**
     * Obtained in onCreate and handed to every PhotoViewerFragment that getItem creates.
     */
    private ImageCache imageCache = null;

    /** Exports the associated image from the assets folder as needed.
     * @param position the index position of the photo.
     */
    private Uri exportImage(final int position, final boolean wallpaperMode) {
        Uri uri = null;
        String assetFile = getPhotoPath(position);

        if (assetFile != "") {
            Uri parsed = Uri.parse(assetFile);
            if (parsed != null) {

                String baseFileName;
                String extension;
                {
                    String parsedFileName = parsed.getLastPathSegment();
                    // The extension runs from the last dot, so "rose.png" gives ".png".
                    extension = parsedFileName.substring(parsedFileName.lastIndexOf("."));
                    // In wallpaper mode every export uses the base name "wallpaper" with the
                    // source extension, so repeated exports become wallpaper.png, wallpaper1.png
                    // and so on through uniqueFileUrl.
                    if (wallpaperMode) {
                        if (parsedFileName != null && !"".equals(parsedFileName)) {
                            baseFileName = "wallpaper";
                            extension = parsedFileName.substring(parsedFileName.lastIndexOf("."));
                        } else {
                            baseFileName = "wallpaper";
                            extension = ".jpg";
                        }
                    } else if (parsedFileName == null || "".equals(parsedFileName)) {
                        baseFileName = "image";
                        extension = ".jpg";
                    } else {
                        baseFileName = parsedFileName;
                    }
                }

                File dir;

                // From FROYO on, the platform's public Pictures directory is used; earlier
                // releases build the same path by hand under the external storage root. Both end
                // in a "Tattoo Fonts" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Tattoo Fonts");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Tattoo Fonts");
                }

                if (!dir.exists()) {
                    // Creates any missing parent directories as well as the folder itself.
                    dir.mkdirs();
                }

                String fileName = null;
                File f = null;
                {
                    String outputDirName = null;
                    outputDirName = dir.getAbsolutePath();
                    String uriStr = null;

                    if (outputDirName != null) {
                        uriStr = uniqueFileUrl(outputDirName, baseFileName, extension);
                    }

                    if (uriStr != null) {
                        Uri outputUri = Uri.parse(uriStr);
                        if (outputUri != null) {
                            f = new File(outputUri.getPath());
                        }
                    }

                    fileName = uriStr;
                }

                uri = fileName != null ? Uri.parse(fileName) : null;

                if (f != null) {
                    try {
                        // AssetManager.openFd throws for assets that are stored compressed, and
                        // that exception lands in the catch below like any other copy failure.
                        AssetFileDescriptor desc = getResources().getAssets().openFd(assetFile);
                        copyStream(desc, f);
                        // Asks the media scanner to index the new file; setAsWallpaper later looks
                        // the file up in the MediaStore by its path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    } catch (IOException e) {
                        // A failed copy is logged, told and deleted, so it is neither registered
                        // nor offered.
                        e.printStackTrace();
                        f.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        return uri;
    }

    /** Returns a unique file URL based on the desired base name and extension, suffixing
     * a unique number if one already exists, starting with 1. Example
     * file:///path/directory/filename1.extension
     * */
    private static String uniqueFileUrl(String outputDirName, String desiredBaseFileName, String extension) {
        // Tries the bare name first and then counts up from 1. With wallpaper.jpg and
        // wallpaper1.jpg already present, the loop exits at index 2 and returns a URL ending in
        // wallpaper2.jpg.
        int index = 0;
        String name = desiredBaseFileName + extension;
        File f = new File(outputDirName, name);
        do {
            if (f.exists()) {
                index++;
                name = desiredBaseFileName + index + extension;
                f = new File(outputDirName, name);
            } else {
                break;
            }
        } while (true);

        // The result is a file URL, not a plain path; callers parse it with Uri.parse.
        return "file://" + outputDirName + File.separator + name;
    }

    /**
     * The value 2 is matched in onRequestPermissionsResult; the direct request below passes the
     * literal 2, so both request paths arrive at the same case.
     */
    private int permissionRequestCode;
    private void setAsWallpaperWithPermission() {

        permissionRequestCode = 2;
        // If the permission is already granted, the current page is set as wallpaper at once.
        // Otherwise the work continues in onRequestPermissionsResult once the user answers.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // True after an earlier denial: a dialog explains the request, OK asks again and
            // Cancel just closes the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String msg = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery40035_Content.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(msg).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }

        } else {
            int currentItem = this.pager.getCurrentItem();
            setAsWallpaper(currentItem);
        }
    }

    /** Updates the fragment of a particular page with 'captionsVisible'.
     * If a fragment instance cannot be found, nothing will be done. */
    private void setFragmentCaptions(final int position, final boolean captionsVisible, boolean animate) {
        // The bounds check matters because onPageScrolled also passes position + 1, which is past
        // the end on the last page. instantiateItem returns the fragment the adapter already
        // holds, or builds one through getItem.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Unimplemented
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, int offsetPixels) {
        // Caption visibility is determined by the 'captionsShown' bool.
        setFragmentCaptions(position, captionsShown, false);
        // Both the page being left and the page sliding in get the current caption state, so a
        // page coming into view already matches it.
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(final int position) {
        pager.cachedImageView = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    /* (non-Javadoc)
    * @see AndromoActivity#getActivityTitleForAnalytics()
    */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery40035_activity_title);
    }

    /* (non-Javadoc)
    * @see AndromoActivity#getActivityTypeForAnalytics()
    */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /* (non-Javadoc)
     * @see AndromoActivity#getDetailOverridesResId()
     */
    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart; any other style id passes
        // through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    /* (non-Javadoc)
     * @see AndromoActivity#getHandleCustomWindowColor()
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /* (non-Javadoc)
    * @see AndromoActivity#getParentClassNamesArray()
    */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /* (non-Javadoc)
    * @see AndromoActivity#isDetailActivity()
    */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /* (non-Javadoc)
    * @see AndromoActivity#isParentReachable()
    */
    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    /* (non-Javadoc)
    * @see AndromoActivity#isToolbarEnabled()
    */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handle the onBackPressed event.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handle the onContextItemSelected event.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean rv = false;
        int currentIndex = pager.getCurrentItem();

        // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share.
        // Group 2 is consumed without any action, and any other group goes to the superclass.
        if (currentIndex != -1) {
            switch (item.getGroupId()) {
                case 2:
                    rv = true;
                    break;
                case 1:    // Set as Wallpaper...
                    if (wallpaperEnabled) {
                        setAsWallpaperWithPermission();
                    }
                    rv = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareIntent(currentIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    rv = true;
                    break;
                default:
                    rv = super.onContextItemSelected(item);
                    break;
            }
        } else {
            rv = super.onContextItemSelected(item);
        }
        return rv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery40035_activity_title);

        // Restore 'captionsShown'
        if (savedInstanceState != null) {
            // Defaults to true when the key is absent. This must run before the adapter exists,
            // because getItem reads captionsShown when it builds each fragment.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsAvailable;
        }

        // Create the image cache
        imageCache = ImageCache.getInstance(this);

        { // Register to receive wallpaper change notifications
            // Must stay paired with unregisterReceiver in onDestroy; the receiver hears every
            // wallpaper change, not only those started here.
            IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, wallpaperFilter);
        }

        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager)findViewById(R.id.pager);
        // Gap between pages
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int currentIndex = extras != null ? extras.getInt("index_position", -1) : -1;
            if (currentIndex != -1) {
                // Jumps without animation, so the pager opens directly on the requested photo.
                pager.setCurrentItem(currentIndex, false);
            }
        }

        {
            findViewById(R.id.contentAdLayout);
            {
                int adMode = com.renreria.tattoo.fonts.constants.AppConstants.adMode;
                // Ad setup runs on every onCreate, after the pager is set up.
                com.renreria.tattoo.fonts.AdHelper.init();
            }
        }
    }

    /**
     * Handle the onCreateContextMenu event.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Item id 0 is shared by both entries; onContextItemSelected tells them apart only by
            // group id.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items for disabled features are removed from the inflated resource menu. The share
            // item is added in code instead, always shown as an action with the share icon.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
    * @see android.app.Activity#onDestroy()
    */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it no longer runs after the activity
        // is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;

        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle caption visibility
                captionsShown = !captionsShown;
                int currentIndex = pager.getCurrentItem();
                setFragmentCaptions(currentIndex, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = (PhotoViewerFragment)weakRef.get();
                    }
                    if (i != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                setAsWallpaperWithPermission();
                break;
            case R.id.share:
                // createShareIntent returns null when the page has no photo path, and then nothing
                // is started.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;
        }
        return rv;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only request code 2 is handled here. An empty grantResults array, which a cancelled
            // request produces, or a denial leaves the wallpaper unchanged.
            case 2: {      //WRITE_EXTERNAL PERMISSION
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    int currentItem = pager.getCurrentItem();
                    setAsWallpaper(currentItem);

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Handle onRestoreInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore 'captionsShown'
        if (savedInstanceState != null) {
            // Reads the same key and default that onCreate uses.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Handle onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != outState) {
            // Saved under "CaptionState", the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see AndromoActivity#setContentView()
     */
    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager as a PhotoViewPager, because onCreate casts it to
        // that type.
        setContentView(R.layout.photo_main);
    }

    /**
     * Returns the intent to launch when sharing this item.
     */
    private Intent createShareIntent(final int index) {
        Intent intent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is always image/jpeg, whatever the asset's extension.
                intent.setType("image/jpeg");
                String assetFile = getPhotoPath(index);
                if (assetFile != "") {
                    // The asset path, for example
                    // "Gallery40035/gallery_271988_182190_40035/a.jpg", is appended to the
                    // FileAssetProvider content authority.
                    Uri uri = Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    // With no photo path the result is null, and both callers skip startActivity.
                    intent = null;
                }
            }
            // Create the chooser
            if (intent != null) {
                // Wraps the send intent in a chooser titled with the share_using string.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state, so
     * fragmentRefs can point at a fragment that is gone.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak so the map does not keep destroyed
         * fragments alive; onOptionsItemSelected reads it to reach off-screen pages.
         */
        Map<Integer,WeakReference<android.support.v4.app.Fragment>> fragmentRefs =
                new HashMap<Integer,WeakReference<android.support.v4.app.Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but leaves the map entry, so later lookups get a reference
            // whose get() returns null.
            WeakReference<android.support.v4.app.Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the file-name array; the title and caption arrays
            // are read at the same index and must be at least as long.
            return getResources().getStringArray(R.array.Gallery40035_photo_files).length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(final int index) {
            PhotoViewerFragment rv = null;
            Resources r = getResources();
            if (r != null) {
                String[] sourceImages = r.getStringArray(R.array.Gallery40035_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery40035_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery40035_photo_captions);
                if (sourceImages != null && titles != null && captions != null) {
                    // Uses the same folder prefix as getPhotoPath and passes the caption state
                    // current at creation time.
                    rv = PhotoViewerFragment.newInstance("Gallery40035/gallery_271988_182190_40035/" + sourceImages[index],
                            titles[index], captions[index], captionsShown, imageCache);
                }
            }
            return rv;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Object rv = null;
            // The superclass returns the fragment it already holds or builds one through getItem.
            // The previous reference for this position is cleared and replaced.
            rv = super.instantiateItem(container, position);
            if (rv != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)rv;
                WeakReference<android.support.v4.app.Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(fragment));
            }
            return rv;
        }
    }

    /** Receives update for wallpaper changes */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any wallpaper change triggers this broadcast; the toast appears only while
            // wallpaperPending is set, and the flag is then cleared.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /** Returns the photo path for the indicated index position of the gallery. */
    private String getPhotoPath(int index) {
        Resources r = getResources();
        String rv = "";
        String[] files = r.getStringArray(R.array.Gallery40035_photo_files);
        // An index outside the array or a blank entry gives an empty string. Index 0 holding
        // "a.jpg" gives "Gallery40035/gallery_271988_182190_40035/a.jpg".
        if (index >= 0 && index < files.length) {
            String path = files[index];
            if (!"".equals(path)) {
                rv = "Gallery40035/gallery_271988_182190_40035/" + path;
            }
        }
        return rv;
    }

    /** Sets the photo as the wallpaper on the device. */
    private void setAsWallpaper(final int index) {
        Uri uri = null;
        if (wallpaperEnabled) {
            // Before GINGERBREAD, unless the set-as chooser is forced, the asset is streamed
            // straight into WallpaperManager. Otherwise it is exported, registered in the
            // MediaStore and handed to a set-as chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
                // Set the wallpaper directly from the asset
                String assetFile = getPhotoPath(index);
                if (assetFile != "") {
                    try {
                        // Set before setStream so that the change broadcast caused by this call
                        // shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetFile);
                        WallpaperManager manager = WallpaperManager.getInstance(Gallery40035_Content.this);
                        try {
                            manager.setStream(stream);
                        } finally {
                            // The stream is closed even if setStream throws.
                            stream.close();
                        }
                        {
                            getActivityTitleForAnalytics();
                        }
                    } catch (IOException e2) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery40035_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String assetFile = getPhotoPath(index);
                if (assetFile != "") {
                    // Exports in wallpaper mode, so the copy is named wallpaper, wallpaper1 and so
                    // on in the Tattoo Fonts folder.
                    Uri exportedUri = exportImage(index, wallpaperEnabled);
                    File file = new File(exportedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver cr = getContentResolver();

                    // Looks for an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[] {filePath},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds a content Uri from the row id; an id of 57 gives the external
                        // images Uri with "/57" appended.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));

                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, filePath);
                        // The scan requested in exportImage runs asynchronously and may not have
                        // added the row yet, so a row pointing at the file is inserted directly.
                        uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        {
                            getActivityTitleForAnalytics();
                        }

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);

                            } else {
                                try {
                                    if (assetFile != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetFile);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            {
                                                getActivityTitleForAnalytics();
                                            }
                                        } catch (IOException e1) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e1) {
                                    // Ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks and writes only the bytes each read returns, so a final read
     * of 300 bytes writes 300. A read of -1 marks the end of the stream.
     */
    private static void copyStream(final AssetFileDescriptor fd, File f) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[8192];

        try {
            // Set up the streams
            is = new BufferedInputStream(fd.createInputStream());
            // FileOutputStream creates the file or truncates an existing one.
            os = new BufferedOutputStream(new FileOutputStream(f));

            // Copy the data from here
            int i = -1;
            while ((i = is.read(buffer)) != -1) {
                os.write(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream also flushes its remaining bytes to the file.
            try {
                if (null != is) {
                    is.close();
                }
                if (null != os) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
