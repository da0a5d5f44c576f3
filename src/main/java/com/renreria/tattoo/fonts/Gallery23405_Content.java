/*
 * Shows one gallery of photos as full-screen pages, where each page is a fragment built from the
 * same position in three string arrays: asset file names, titles and captions. The options menu
 * and the context menu lead to three actions: toggling captions on every live page, sharing the
 * current photo through a content URI, and setting it as wallpaper. Setting a wallpaper first
 * passes a storage-permission check. It then either streams the asset straight to
 * WallpaperManager, or copies it into public Pictures storage, registers it with MediaStore and
 * offers an attach-data chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperSetPending is raised.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Registers itself as the pager's page-change listener in onCreate, so scrolling keeps each
 * visible page's captions in step with captionsShown.
 */
public class Gallery23405_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * A reference to a pager adapter that can be attached to the ViewPager defined in your layout
     * file.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * Simple view pager instance.
     */
    PhotoViewPager viewPager;

    /**
     * Static, so one instance serves every instance of this activity; isParentReachable queries it
     * with the "material" key.
     */
    private static NavigationHelper parentChecker = new NavigationHelper();

    /**
     * Created together with the activity; its onReceive reads and clears this instance's
     * wallpaperSetPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Raised just before each direct WallpaperManager.setStream call and lowered on failure or
     * once the change broadcast arrives, so the success toast is tied to wallpapers set from this
     * screen.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Set to 2 in checkStoragePermission for the rationale dialog's request;
     * onRequestPermissionsResult handles only the literal code 2, so the two must stay equal.
     */
    private int permissionRequestCode;

    int lastPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean scrollToIndexExtra = true;
    /**
     * Evaluated once when the activity object is constructed; it gates the wallpaper menu entries
     * and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;

    private boolean captionsEnabled = true;
    /**
     * Current caption toggle state: saved under "CaptionState", restored in onCreate and
     * onRestoreInstanceState, and handed to each new page fragment.
     */
    private boolean captionsShown   = captionsEnabled;

    private ImageCache imageCache = null;


    /**
     * When WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is set for the current page at
     * once. Otherwise the permission is requested, after a rationale dialog if the system asks for
     * one, and the wallpaper is set later by onRequestPermissionsResult once the grant arrives.
     */
    private void checkStoragePermission () {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener confirmationListener = new DialogInterface.OnClickListener() {
                    public final void onClick (DialogInterface dialog, int selection) {
                        switch (selection) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the OK button starts the request; Cancel or any other
                                // selection ends the flow without setting a wallpaper.
                                ActivityCompat.requestPermissions(Gallery23405_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Gallery23405_Content.this);

                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, confirmationListener)
                        .setNegativeButton(android.R.string.cancel, confirmationListener)
                        .create().show();

            } else {
                // We can directly ask for the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else { // permission is granted
            // The current page is read at this moment, so swiping between tapping and granting
            // changes which photo is used.
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }


    /**
     * instantiateItem returns the fragment already attached at idx or builds one through getItem,
     * and in both cases refreshes its weak reference. Indices outside the adapter are ignored,
     * e.g. position + 1 = 5 on the last page of a five-photo gallery.
     */
    private void updateFragmentCaptions(int idx, boolean shown, boolean animate) {
        if (idx >= 0 && idx < pagerAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, idx);

            if (frag != null)
                frag.setCaptionVisible(shown, animate);
        }
    }


    /**
     * Streams the asset through an 8 KiB buffer until read returns -1, writing only len bytes on
     * each pass so the final short chunk is not padded. Errors are printed and rethrown, which
     * lets exportPhotoToStorage delete a partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
            throws IOException {
        BufferedOutputStream output = null;
        BufferedInputStream input = null;

        try {
            byte[] buffer = new byte[8192];

            input = new BufferedInputStream(assetFileDescriptor.createInputStream());

            output = new BufferedOutputStream(new FileOutputStream(file));

            int len;

            while ((len = input.read(buffer)) != -1)
                output.write(buffer, 0, len);
        }
        catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        }
        finally {
            // Runs after both success and failure; an error while closing is also printed and
            // rethrown.
            try {
                if (input != null)
                    input.close();

                if (output != null)
                    output.close();
            }
            catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }


    private static String uniqueFileUri (String dirPath, String fileName, String fileExtension) {
        String attemptName = fileName + fileExtension;
        File f = new File(dirPath, attemptName);

        int counter = 0;
        while (f.exists()) {
            attemptName = fileName + String.valueOf(++counter) + fileExtension;
            f = new File(dirPath, attemptName);
        }

        return "file://" + dirPath + File.separator + attemptName;
    }


    private Uri exportPhotoToStorage (int idx, boolean forWallpaper) {
        Uri contentUri = null;

        String photoPath = getPhotoPath(idx);
        if (photoPath != "" && (contentUri = Uri.parse(photoPath)) != null) {
            String lastPathSegment = contentUri.getLastPathSegment();

            // Takes everything from the last dot of the asset's file name, so "rose.png" gives
            // ".png".
            String fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            String fileName;

            // With forWallpaper set, the base name is always "wallpaper". Repeated exports then
            // become wallpaper.jpg, wallpaper1.jpg and so on instead of overwriting.
            if (forWallpaper) {
                if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                    fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                } else {
                    fileExtension = ".jpg";
                }

                fileName = "wallpaper";
            }
            else {
                if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                    fileName = lastPathSegment;
                }
                else {
                    fileName = "image";
                    fileExtension = ".jpg";
                }
            }

            // Destination folder under the public Pictures directory
            File picturesDir;

            // Builds the public Pictures path by hand below FROYO and uses the platform lookup
            // from FROYO on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
            } else {
                picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
            }

            // mkdirs also creates any missing parent directories.
            if (!picturesDir.exists()) {
                picturesDir.mkdirs();
            }

            String uniqueFileUri = picturesDir.getAbsolutePath();

            if (uniqueFileUri != null) {
                // The local String and the static method share a name; the call syntax selects the
                // method.
                uniqueFileUri = uniqueFileUri (uniqueFileUri, fileName, fileExtension);
            }

            Uri uri = null;
            File file = null;

            if (uniqueFileUri != null && (uri = Uri.parse(uniqueFileUri)) != null) {
                file = new File(uri.getPath());
            }

            if (file != null) {
                AssetFileDescriptor afd = null;
                try {
                    afd = getResources().getAssets().openFd(photoPath);
                    copyAssetToFile(afd, file);

                    // The scan request lets MediaStore index the new image, which is done
                    // asynchronously.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                    // A partial copy is dropped, so it is neither registered nor offered.
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            // Replaces the parsed asset path with the exported file's URI, so callers receive the
            // storage location.
            contentUri = uri;
        }

        return contentUri;
    }


    /**
     * Takes one of two routes. Below GINGERBREAD, when WallpaperHelper.useSetAsChooser is false,
     * the asset is streamed straight into WallpaperManager. In every other case the photo is
     * exported and a MediaStore URI is found or created for it. That URI is then offered through
     * an ACTION_ATTACH_DATA chooser, and if no activity can be started the code falls back to the
     * helper's fallback or to the direct stream.
     */
    private void setAsWallpaper(int idx) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
            String photoPath = getPhotoPath(idx);
            if (photoPath != "") {
                try {
                    // Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast that
                    // follows triggers the success toast.
                    wallpaperSetPending = true;

                    InputStream inputStream = getResources().getAssets().open(photoPath);

                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException exc) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Uri wallpaperUri = null;

            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(idx);
                if (photoPath != "") {
                    // wallpaperEnabled is true on this path, so the export uses the "wallpaper"
                    // base name.
                    Uri exportedUri = exportPhotoToStorage(idx, wallpaperEnabled);

                    File file = new File(exportedUri.getPath());

                    String filePath = file.getAbsolutePath();

                    // Looks up a MediaStore row whose DATA column equals the exported path; a hit
                    // with _ID 42 yields the URI EXTERNAL_CONTENT_URI/42.
                    Cursor imageCursor = getContentResolver().query (android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { android.provider.MediaStore.Images.Media._ID }, android.provider.MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filePath }, null);

                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        wallpaperUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (file.exists()) {
                        ContentValues values = new ContentValues();

                        values.put (android.provider.MediaStore.Images.Media.DATA, filePath);
                        wallpaperUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                values);
                    }
                    // The cursor is closed whichever branch was taken above.
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    if (wallpaperUri != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");

                        // Lets the app chosen from the chooser read and write the MediaStore
                        // entry.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));

                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Starting the chooser failed, so the helper's fallback is shown if it
                            // has one; otherwise the asset is streamed directly, as on the older
                            // route.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Raised for the same reason as in the direct route,
                                            // so the change broadcast shows the toast.
                                            wallpaperSetPending = true;

                                            InputStream inputStream = getResources().getAssets().open(photoPath);

                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException exc1) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException exc) {
                                    // failed to set wallpaper
                                    // ignore exception
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
        return;
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While dragging, both the outgoing page and the incoming one are visible, so both get the
        // current caption state without animation.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }

    /**
     * Gives the newly selected page the current caption state without animation.
     */
    @Override
    public final void onPageSelected(int idx) {
        viewPager.cachedImageView = null;

        updateFragmentCaptions(idx, captionsShown, false);

        return;
    }


    @Override
    protected String getActivityTitleForAnalytics () {
        return getString(R.string.Gallery23405_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics () {
        return "Photo";
    }


    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id is returned
     * unchanged.
     */
    @Override protected int getDetailOverridesResId () {
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;

        return resId;
    }


    @Override protected boolean getHandleCustomWindowColor () {
        return false;
    }

    /**
     * @return An array of strings corresponding to the names of the parent activity classes according to the
     * full package name.
     */
    @Override
    public String[] getParentClassNamesArray () {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity () {
        return true;
    }


    @Override
    protected boolean isParentReachable () {
        return parentChecker.isParentReachable(this, "material");
    }


    @Override
    protected boolean isToolbarEnabled () {
        return true;
    }


    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }


    /**
     * Dispatches on the group ids that onCreateContextMenu assigns: 1 sets the wallpaper, 3
     * shares, 2 is consumed without any action, and every other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected (MenuItem item) {
        final int pos = viewPager.getCurrentItem();

        // getCurrentItem returns -1 for no page, so such events go to the superclass.
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled) { checkStoragePermission();
                }

                break;
            }

            case 2: {
                break;
            }

            case 3: {
                // Share photo
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(pos);

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }


    /**
     * Order matters here: caption state and imageCache are set first, then the receiver is
     * registered, then the adapter is attached, and only after that is the starting page chosen.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery23405_activity_title);

        if (savedInstanceState != null) {
            // A saved state takes precedence, and a bundle without the key defaults to showing
            // captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }

        // Must be set before setAdapter, because getItem passes imageCache to every fragment
        // it creates.
        imageCache = ImageCache.getInstance(this);


        {
            // Registered for the activity's whole lifetime, so a wallpaper change that arrives
            // while the activity is paused still clears the pending flag.
            IntentFilter intentFilter = new IntentFilter (Intent.ACTION_WALLPAPER_CHANGED);

            this.registerReceiver (wallpaperReceiver, intentFilter);
        }

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager)findViewById(R.id.pager);

        // Set page margin
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        // The adapter must be attached before setCurrentItem, or the requested index would not
        // exist yet.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (scrollToIndexExtra) {
            // Check for passed in index extra
            Bundle extras = getIntent().getExtras();

            int i = -1;

            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }

            if (i != -1) {
                // Passing false jumps to the page without a scroll animation; -1 means no extra
                // was given.
                viewPager.setCurrentItem(i, false);
            }
        }


        // Initialize the ad helper
        findViewById(R.id.contentAdLayout);

        int adMode = AppConstants.adMode;
        AdHelper.init();

    }


    /**
     * The group ids added here are the ones onContextItemSelected switches on; the entries appear
     * only when the matching feature is enabled.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }


    /**
     * Inflates the menu resource, removes entries for disabled features, then adds the share item
     * in code under R.id.share, which onOptionsItemSelected handles, and always shows it in the
     * app bar.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu (menu);
    }


    @Override
    public void onDestroy () {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        this.unregisterReceiver(wallpaperReceiver);
    }


    private Intent createShareIntent(int position) {
        Intent si = null;

        if (shareEnabled) {
            if (shareEnabled) {
                // Shared photo
                si = new Intent(Intent.ACTION_SEND);
                si.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    si.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + photoPath));
                } else {
                    si = null;
                }
            }

            if (si != null) {
                return Intent.createChooser(si, getString(R.string.share_using));
            }
        }

        return si;
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.captions: {
                // Flips the state, animates the change on the current page, then updates the other
                // live pages without animation. Weak references that were cleared or collected
                // return null and are skipped.
                captionsShown = !captionsShown;

                int currentIdx = viewPager.getCurrentItem();
                updateFragmentCaptions(currentIdx, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment pvf = null;

                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

                    if (ref != null) {
                        pvf = ((PhotoViewerFragment) ref.get());
                    }

                    if (i != currentIdx && pvf != null) {
                        pvf.setCaptionVisible(captionsShown, false);
                    }
                }

                break;
            }

            case R.id.set_as_wallpaper: {
                checkStoragePermission();

                break;
            }

            case R.id.share: {
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onPause () {
        super.onPause();
    }


    /**
     * Code 2 matches checkStoragePermission; grantResults can be empty when the request is
     * interrupted, so its length is checked before indexing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, redo attempt:
                setAsWallpaper(viewPager.getCurrentItem());
            }

            break;
        }

        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
            break;
        }

    }


    /**
     * Reads the same key as onCreate, so the caption state restored here agrees with the one
     * chosen at creation.
     */
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState (savedInstanceState);
    }


    @Override
    protected void onResume () {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsShown);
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


    /**
     * Maps a page index to its asset path, e.g. index 0 with the entry "a.jpg" gives
     * "Gallery23405/gallery_271988_182190_23405/a.jpg". Out-of-range indices and blank entries
     * yield "", which callers test before doing any work.
     */
    private String getPhotoPath(int idx) {
        // Photo file names come from a string array resource.
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery23405_photo_files);

        String photoPath = "";

        if (idx >= 0 && idx < photoFileNames.length && !"".equals(photoFileNames[idx])) {
            photoPath = "Gallery23405/gallery_271988_182190_23405/" + photoFileNames[idx];
        }

        return photoPath;
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }


    /**
     * Shows the success toast once per pending set and then lowers the flag, so wallpaper changes
     * made elsewhere show no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver () {}

        public final void onReceive (Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand and destroys off-screen ones. fragmentRefs
     * lets the activity reach live pages by position without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so later lookups see null until the
            // page is created again.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }


        @Override
        public int getCount() {
            // The page count is the length of the file-name array, which getItem indexes directly.
            return getResources().getStringArray(R.array.Gallery23405_photo_files).length;
        }


        /**
         * Indexes the file, title and caption arrays by the same position, so the title and
         * caption arrays must be at least as long as the file array. captionsShown is captured
         * when the fragment is created.
         */
        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment photoFragment = null;

            Resources r = getResources();

            if (r != null) {
                String[] files = r.getStringArray(R.array.Gallery23405_photo_files);
                String[] titles = r.getStringArray(R.array.Gallery23405_photo_titles);
                String[] captions = r.getStringArray(R.array.Gallery23405_photo_captions);

                if (files != null && titles != null && captions != null) {
                    photoFragment = PhotoViewerFragment.newInstance(
                                        "Gallery23405/gallery_271988_182190_23405/" + files[position],
                                        titles[position], captions[position],
                                        captionsShown, imageCache);
                }
            }

            return photoFragment;
        }


        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            Object frag = super.instantiateItem(container, position);

            if (frag != null) {
                PhotoViewerFragment pvf = ((PhotoViewerFragment)frag);

                // Clears any older reference before storing the new one, so each position maps to
                // its latest fragment.
                WeakReference<Fragment> ref = fragmentRefs.get(position);

                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(pvf));
            }

            return frag;
        }
    }



}
