/*
 * Shows a swipeable gallery of images that ship as app assets, one PhotoViewerFragment per entry
 * in the Gallery23401_photo_files string array, and lets the user toggle captions, share the
 * current image or set it as wallpaper. onCreate wires the pager, its adapter and a
 * wallpaper-changed receiver, and onDestroy must unregister that receiver. Wallpaper requests go
 * from the menus through requestStoragePermission, which may pause for the permission dialog and
 * then resume in onRequestPermissionsResult. setAsWallpaper copies the asset into the public
 * Pictures folder, resolves a MediaStore content URI and offers an ACTION_ATTACH_DATA chooser, or
 * writes the asset through WallpaperManager directly. The captionsVisible and wallpaperPending
 * flags are shared across the menu handlers, the pager callbacks and the receiver.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own pager listener so that page scrolling and selection can push the current caption
 * state onto pages as they come into view.
 */
public class Gallery23401_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one helper serves every instance; it is used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Both pagerAdapter and pager are assigned in onCreate, so applyCaptionState, the menu
     * handlers and setAsWallpaper assume onCreate has already run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 0x02 in requestStoragePermission and matched by the 0x02 case in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once per instance; it gates the wallpaper menu item, the wallpaper context menu
     * item, the context-menu handler and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Besides giving the starting caption state, a false value here removes the captions toggle
     * from the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * One receiver per activity instance; onCreate registers it for ACTION_WALLPAPER_CHANGED and
     * onDestroy unregisters it.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Raised just before WallpaperManager.setStream and lowered on IOException or by the receiver,
     * so the success toast only follows a wallpaper this activity wrote itself.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private Uri saveImageToPictures(int mPosition, boolean mIsWallpaper)
    {
        String assetPath = getPhotoPath(mPosition);
        // getPhotoPath returns "" for an out-of-range index or a blank array entry.
        if (!"".equals(assetPath))
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                String filename;
                String extension;
                String defaultName;
                String defaultExtension;
                // The last path segment is the bare asset file name, for example "rose.png".
                String assetFilename = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, so "rose.png" gives ".png".
                extension = assetFilename.substring(assetFilename.lastIndexOf("."));

                // Every wallpaper copy shares the base name "wallpaper", so repeated saves are
                // told apart only by the numeric suffix that uniqueFileUri adds.
                if (mIsWallpaper) // set defaults for wallpapers
                {
                    defaultName = "wallpaper";
                    defaultExtension = ".jpg";
                    if (assetFilename != null && !"".equals(assetFilename))
                    {
                        filename = defaultName;
                        extension = assetFilename.substring(assetFilename.lastIndexOf("."));
                    }
                    else
                    {
                        filename = defaultName;
                        extension = defaultExtension;
                    }
                }
                else
                {
                    defaultName = "image";
                    defaultExtension = ".jpg";
                    if (assetFilename != null && !"".equals(assetFilename))
                    {
                        filename = assetFilename;
                    }
                    else
                    {
                        filename = defaultName;
                        extension = defaultExtension;
                    }
                }

                File dir;

                // API 8 (FROYO) and later ask the platform for the public Pictures directory;
                // older builds assemble the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
                }

                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // output stream later throws an IOException, which the catch below handles.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                String fullPath;
                String pathName = dir.getAbsolutePath();

                if (pathName == null)
                {
                    fullPath = null;
                }
                else
                {
                    fullPath = uniqueFileUri(pathName, filename, extension);
                }

                Uri imageUri = null;
                File imageFile = null;

                if (fullPath != null)
                {
                    // The string is parsed back into a Uri so that its path can feed a File and
                    // the Uri itself can be returned and broadcast.
                    imageUri = Uri.parse(fullPath);
                    if (imageUri != null)
                    {
                        imageFile = new File(imageUri.getPath());
                    }
                }

                if (imageFile != null)
                {
                    // copy the file
                    try
                    {
                        // openFd only works on assets stored uncompressed in the package; a
                        // compressed asset makes it throw, which lands in the catch below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, imageFile);
                        // Asks the media scanner to index the new file so that gallery apps, and
                        // the MediaStore lookup in setAsWallpaper, can find it; the scan runs
                        // asynchronously, so that lookup may still come back empty.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                        return imageUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is dropped, so it is neither registered nor offered.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return imageUri;
                    }
                }
                else
                {
                    return imageUri;
                }
            }
        }

        return null;
    }

    private static String uniqueFileUri(String mPath, String mFilename, String mExtension)
    {
        String unique;
        int seq = 0;

        String filename = mFilename + mExtension;
        File file = new File(mPath, filename);

        while (file.exists())
        {
            filename = mFilename + ++seq + mExtension;
            file = new File(mPath, filename);
        }

        // An absolute path already starts with a separator, so the result has three slashes after
        // "file:".
        unique = "file://" + mPath + File.separator + filename;
        return unique;
    }

    /**
     * Single entry point for the wallpaper action from both menus. If WRITE_EXTERNAL_STORAGE is
     * already granted it sets the current page as wallpaper at once; otherwise it asks for the
     * permission and the flow continues in onRequestPermissionsResult.
     */
    private void requestStoragePermission()
    {
        // save the request code as a member variable so it can be used in callbacks
        permissionRequestCode = 0x02;

        // check for the WRITE_EXTERNAL_STORAGE permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // This returns true when the user has denied the permission before without choosing
            // not to be asked again, so an explanation dialog comes first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Only the OK button leads to a request; Cancel simply closes the dialog
                        // and no wallpaper is set.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE: // Yes Button clicked
                                ActivityCompat.requestPermissions(Gallery23401_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(getString(R.string.file_save_permission_request))
                        .setPositiveButton(android.R.string.ok, dialogOnClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogOnClickListener)
                        .create()
                        .show();
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else
        {
            // Permission has already been granted
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Group ids 1 (wallpaper) and 3 (share) match the items added in onCreateContextMenu. Any case
     * reached inside the switch is marked handled even when its feature is disabled, so the
     * superclass never sees those groups.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        // The wallpaper and share actions both work on whichever page is showing, not on the view
        // that opened the menu.
        int index = pager.getCurrentItem();

        if (index != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (wallpaperEnabled)
                    {
                        requestStoragePermission();
                    }
                    handled = true;
                    break;
                case 2:
                    handled = true;
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        Intent shareIntent = createShareIntent(index);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
            }
        }

        // Groups outside the switch fall through to the superclass.
        return handled ? true : super.onContextItemSelected(item);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery23401_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // build the content view
        super.onCreate(savedInstanceState);

        // assign the page title
        setToolbarTitle(R.string.Gallery23401_activity_title);

        // Restores the caption toggle after recreation; a bundle without the "CaptionState" key
        // counts as captions shown.
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsDefault;
        }
        imageCache = ImageCache.getInstance(this);

        // Registered here and unregistered in onDestroy; the pair must stay balanced, or the
        // receiver leaks or the unregister call fails.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, intentFilter);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // set up the pager
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels for this screen; at a density of 2.0
        // it becomes 32px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // Lets onPageScrolled and onPageSelected keep each page's caption in step with
        // captionsVisible.
        pager.setOnPageChangeListener(this);

        // A missing extra or a value of -1 leaves the pager on page 0; passing false to
        // setCurrentItem jumps to the page without a scroll animation.
        if (restoreIndexFromIntent)
        {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null)
            {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1)
            {
                this.pager.setCurrentItem(index, false);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adMode = AppConstants.adMode;
        AdHelper.init();
    }

    /**
     * The bounds check lets callers pass a neighbour index such as position + 1 on the last page
     * without an error. The fragment is fetched through the adapter's instantiateItem, which hands
     * back an existing fragment when one is present and also refreshes that page's entry in
     * fragmentRefs.
     */
    private void applyCaptionState(int index, boolean visible, boolean animate)
    {
        if (index >= 0 && index < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (photoViewerFragment != null)
            {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Writes the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * captionsVisible is assigned before the superclass restore runs, so the restored value is
     * already in place during that call.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Streams the asset into the file through an 8192-byte buffer until read returns -1; a
     * 20000-byte asset, for example, is written in chunks of 8192, 8192 and 3616 bytes. Failures
     * are printed and rethrown so that the caller can delete the partial file, and the finally
     * block closes both streams, which also flushes the buffered output.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException
    {
        // Copy 8K at a time
        byte[] buffer = new byte[8192];
        int numBytes;
        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            while ((numBytes = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, numBytes);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    @Override
    protected boolean isParentReachable()
    {
        // The "material" argument is passed unchanged to the shared navigation helper.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * The parameter shadows the field of the same name; only code 0x02 is handled here. A
     * cancelled request arrives with empty arrays, and a denial simply does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults)
    {
        switch (permissionRequestCode)
        {
            case 0x02:
                // If the request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPageScrollStateChanged(int afterState)
    {
    }

    /**
     * While a drag is in progress, the pages at position and position + 1 can both be on screen,
     * so both get the current caption state without animation.
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels)
    {
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's cachedImageView whenever another page becomes current, then syncs that
     * page's caption.
     */
    @Override
    public void onPageSelected(int position)
    {
        pager.cachedImageView = null;

        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style id is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (result == R.style.DetailOverrides_UnpinnedNoImage)
        {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    /**
     * Builds the asset path for a page from the same file array the adapter uses; for example,
     * index 0 holding "a.jpg" gives "Gallery23401/gallery_271988_182190_23401/a.jpg". Callers test
     * for "" rather than null to detect an invalid index or a blank entry.
     */
    private String getPhotoPath(int index)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery23401_photo_files);

        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]))
        {
            return "Gallery23401/gallery_271988_182190_23401/" + photoFiles[index];
        }
        else
        {
            return "";
        }
    }

    /**
     * On API 9 (GINGERBREAD) and later, or when WallpaperHelper.useSetAsChooser() is true, this
     * saves a copy, finds or creates a MediaStore entry for it and offers an ACTION_ATTACH_DATA
     * chooser. Only when no activity can handle the chooser does it fall back to WallpaperHelper's
     * fallback or to WallpaperManager. Older builds skip the chooser and write the asset straight
     * to WallpaperManager.
     */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                WallpaperHelper.useSetAsChooser())
        {
            if (wallpaperEnabled)
            {
                String fullPath = getPhotoPath(index);
                if (!"".equals(fullPath))
                {
                    Uri imageUri = saveImageToPictures(index, wallpaperEnabled);
                    File imageFile = new File(imageUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();

                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    // Looks up the saved file by its path in the DATA column; if the scanner has
                    // already indexed it, the existing row id is reused.
                    Cursor cursor = getContentResolver().query(
                            baseUri, new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{imagePath}, null);

                    if (cursor != null && cursor.moveToFirst())
                    {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        imageUri = Uri.withAppendedPath(baseUri, "" + imageId);
                    }
                    else if (imageFile.exists())
                    {
                        // When the scan has not finished yet, a row holding only the file path is
                        // inserted, so a content URI exists for the chooser anyway.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                        imageUri = getContentResolver().insert(baseUri, values);
                    }
                    else
                    {
                        imageUri = null;
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (imageUri != null)
                    {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen target app open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            if (WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.showFallback(this);
                            }
                            else
                            {
                                try
                                {
                                    String assetPath = getPhotoPath(index);
                                    if (!"".equals(assetPath))
                                    {
                                        try
                                        {
                                            // The flag is raised before setStream so that the
                                            // ACTION_WALLPAPER_CHANGED broadcast that follows
                                            // shows the success toast; the chooser path never
                                            // raises it, so no toast follows a wallpaper set by
                                            // another app.
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try
                                            {
                                                manager.setStream(inputStream);
                                            }
                                            finally
                                            {
                                                inputStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e)
                                {

                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // This branch writes the wallpaper straight from the asset stream and saves no copy in
            // Pictures.
            String fullPath = getPhotoPath(index);
            if (!"".equals(fullPath))
            {
                try
                {
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(fullPath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try
                    {
                        manager.setStream(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }

                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns a chooser that wraps an ACTION_SEND intent for the page's image, or null when
     * sharing is off or the page has no asset path; both callers check for null before starting
     * it.
     */
    private Intent createShareIntent(int index)
    {
        if (!shareEnabled)
        {
            return null;
        }

        Intent shareIntent = null;

        if (shareEnabled)
        {
            shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("image/jpeg");
            String assetPath = getPhotoPath(index);
            if (!assetPath.equals(""))
            {
                // The asset path is appended to the FileAssetProvider authority, so that provider
                // has to map this same relative path back to the asset it serves.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetPath));
            }
            else
            {

                shareIntent = null;
            }
        }

        if (shareIntent != null)
        {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    /**
     * Supplies one PhotoViewerFragment per photo and records each live fragment in fragmentRefs
     * under its position, so that the caption toggle can reach pages that are already built. Weak
     * references keep the map from holding onto fragments that the pager has destroyed.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        /**
         * The reference is cleared but its key stays in the map, so later readers find an entry
         * whose get() returns null.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> refHolder = fragmentRefs.get(position);
            if (refHolder != null)
            {
                refHolder.clear();
            }
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position)
        {
            // Replacing any older reference keeps each position pointing at the fragment the pager
            // is actually using now.
            Object object = super.instantiateItem(container, position);
            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> refHolder = fragmentRefs.get(position);
                if (refHolder != null)
                {
                    refHolder.clear();
                }
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }

            return object;
        }

        /**
         * Reads three parallel string arrays by position; titles and captions must have at least
         * as many entries as photo_files, since getCount takes its size from that array. The
         * current captionsVisible is passed in so that a new page starts in the current caption
         * state.
         */
        @Override
        public final Fragment getItem(final int position)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                String[] photoFiles = resources.getStringArray(R.array.Gallery23401_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery23401_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery23401_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery23401/gallery_271988_182190_23401/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }

            return null;
        }

        /**
         * The array is read again from resources on every call rather than cached.
         */
        @Override
        public final int getCount()
        {
            return getResources().getStringArray(R.array.Gallery23401_photo_files).length;
        }
    }

    /**
     * Reacts to any wallpaper change but shows the toast only while wallpaperPending is set, then
     * lowers the flag so a later change made elsewhere stays silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        private WallpaperChangedReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The item is removed from the menu when wallpaper is disabled, and setAsWallpaper
            // checks wallpaperEnabled again on its own.
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                return true;
            case R.id.captions:
                // The current page is updated with animate true. Every other live page is
                // updated through fragmentRefs with false, and the current index is skipped there
                // so it is not applied twice.
                captionsVisible = !captionsVisible;
                int index = this.pager.getCurrentItem();
                applyCaptionState(index, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> refHolder = pagerAdapter.fragmentRefs.get(i);
                    if (refHolder != null)
                    {
                        fragment = refHolder.get();
                    }

                    if (i != index && fragment != null)
                    {
                        ((PhotoViewerFragment) fragment).setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the menu, removes the captions toggle when captionsDefault is false and the
     * wallpaper item when wallpaper is disabled, then adds the share action in code with an icon
     * and shows it always as an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsDefault)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The group ids 1 and 3 used here are what onContextItemSelected switches on, so the two
     * methods must change together.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * The photo_main layout must contain the R.id.pager view that onCreate casts to
     * PhotoViewPager.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

}
