/*
 * Shows a grid of thumbnails for images bundled in the app's assets, whose file names come from
 * string array resources, and lets the user open, share or set an image as wallpaper. onCreate
 * sizes the thumbnails from the display and attaches a RecyclerView backed by ThumbnailAdapter.
 * Each ThumbnailHolder opens the detail activity on tap and builds a context menu whose group id
 * picks the action and whose item id carries the position, both read back in
 * onContextItemSelected. Wallpaper setting waits for write-storage permission, with
 * selectedPosition carrying the position through the permission callback. setAsWallpaper either
 * streams the asset straight to WallpaperManager or exports it to the public Pictures folder and
 * hands a media store URI to a chooser. wallpaperSetPending is shared with a receiver that is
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery23402 extends AndromoActivity {

    /**
     * Divisor for the first thumbnail size estimate only; the real column count is worked out in
     * onCreate and can differ, for example 6 columns on a 1920 by 1080 display.
     */
    protected static final int GRID_COLUMNS = 3;
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * The value -1 means not yet set, which makes onCreate fill it from the default mode stored in
     * preferences.
     */
    int initialIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    ThumbnailAdapter adapter;
    private int savedIndex = -1;
    /**
     * Read once when the activity is constructed; it gates the wallpaper context menu entry, the
     * wallpaper case in onContextItemSelected and setAsWallpaper itself.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled(); // We assume it can if it's not disabled.
    private boolean canShare = true; // We assume it can.
    /**
     * Set to true just before a direct WallpaperManager call, set back to false when that call
     * fails, and cleared by WallpaperChangeReceiver after it shows its toast.
     */
    private boolean wallpaperSetPending = false; // Allows notification of wallpaper change to be shown.
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Both stay 0 until onCreate computes them, and this must happen before the adapter creates
     * holders, because each ThumbnailHolder reads thumbnailSize for its square size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column list.
     */
    private int layoutMode = 1;
    /**
     * Adapter position of the image whose wallpaper request is waiting on the permission dialog,
     * read back in onRequestPermissionsResult.
     */
    private int selectedPosition;
    /**
     * Holds the request code that the rationale dialog's listener passes on, so the callback lands
     * in the case 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23402_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * @return  the class names of this activity's parents within the app.
     */
    @Override
    public String[] getParentClassNamesArray(){
        // Parent activity class names come from a string array resource instead of being
        // hard-coded.
        String[] hierarchy = getResources().getStringArray(R.array.activity_000_classes);
        return hierarchy;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing the "material" key.
        return navigationHelper.isParentReachable(this, "material");
    }

    /**
     * The item id is the adapter position and the group id is the action: 1 sets the wallpaper, 2
     * does nothing, and 3 shares. Any other group, or an id of -1 (RecyclerView's NO_POSITION),
     * goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        final int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId()) {

                // Wallpaper
                case 1:
                    if (canSetWallpaper) {  // Should never be false in this case.
                        // Code 2 is the case that onRequestPermissionsResult handles, and there it
                        // calls setAsWallpaper again.
                        permissionRequestCode = 2;
                        // Stored in a field because the permission result arrives later in a
                        // separate callback that has no menu item.
                        selectedPosition = index;
                        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // Without the permission, the wallpaper is only set later if the
                        // permission callback reports a grant; this method returns without setting
                        // it in both the rationale branch and the direct request branch.
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick (DialogInterface dialog, int which){
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Only the OK button requests the permission; Cancel
                                                // falls to the default case, so nothing is requested
                                                // and the wallpaper is not set.
                                                ActivityCompat.requestPermissions(Gallery23402.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
                                dialog.show();
                                break;
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                break;
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once with
                            // no dialog.
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                // Share
                case 3:
                    // Builds an ACTION_SEND intent whose stream is a content URI formed from the
                    // provider authority plus the asset path. If the file entry is empty, no
                    // intent is started.
                    if (canShare) {
                        Intent shareIntent = null;

                        if (canShare) {
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoString = getPhotoPath(index);
                            String sourcePath;
                            if (photoString != "") {
                                sourcePath = photoString;
                            } else {
                                sourcePath = null;
                            }
                            if (sourcePath != null) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + sourcePath));
                                // Wrapping the intent in a chooser titled with share_using lets
                                // the user pick the target app each time.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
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

        // Register for wallpaper change notification receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered first thing, and it must stay paired with the unregisterReceiver call in
        // onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (initialIndex == -1) {
            // Only consulted when initialIndex still holds the -1 marker.
            initialIndex = PreferenceReader.readDefaultMode(this);
        }

        setToolbarTitle(R.string.Gallery23402_activity_title);

        // Get the RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            //Get display dimensions
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            //calculate thumbnail width
            thumbnailSize = Math.min(display.getWidth() / GRID_COLUMNS, display.getHeight() / GRID_COLUMNS);
            // The column count is width divided by the estimated size, rounded up, and the size is
            // then recomputed so the columns fill the width. For 1080 by 1920 the estimate is
            // min(360, 640) = 360, giving 3 columns of 360. For 1920 by 1080 the estimate is 360,
            // 1920/360 = 5 is rounded up to 6 because 5 < 5.33, and the size becomes 320.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }
            thumbnailSize = display.getWidth() / columnCount;


            // Since changes in content do not change the layout size on the RecyclerView
            recyclerView.setHasFixedSize(true);

            // The layout manager follows layoutMode; only mode 1 uses columnCount.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // Specify layout manager.
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // Created after thumbnailSize is final, since the holders it makes read that field in
            // their constructor.
            adapter = new ThumbnailAdapter(this);
            if (layoutMode == 1) {
                // Spacing of 4.0 is added only for the grid, matching the GridLayoutManager choice
                // above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        findViewById(R.id.contentAdLayout);
        AdHelper.init();

    }

    private Uri exportPhoto(int index, boolean addWallpaperSuffix) {
        String photoString = getPhotoPath(index);
        Uri sourceUri;
        String sourceFilename;
        String sourceExtension;

        if (photoString != "") {
            sourceUri = Uri.parse(photoString);
        } else {
            return null;
        }
        if (sourceUri != null) {
            sourceFilename = sourceUri.getLastPathSegment();
            // The extension is everything from the last dot, so "rose.png" gives ".png".
            sourceExtension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
        } else {
            return null;
        }

        String baseName = sourceFilename;
        String extension = sourceExtension;
        File targetDir = null;
        // With the wallpaper suffix, the base name becomes "wallpaper" and the source extension is
        // kept, so "rose.png" exports as wallpaper.png, then wallpaper1.png, and so on. Without
        // it, the original file name is reused.
        if (addWallpaperSuffix) {
            if (sourceFilename != null && !"".equals(sourceFilename)) {
                baseName = "wallpaper";
                extension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
            } else {
                baseName = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (sourceFilename == null || "".equals(sourceFilename)) {
                baseName = "image";
                extension = ".jpg";
            }
        }
        // On API 8 (FROYO) and later, the public Pictures directory comes from the platform. Older
        // versions build the same Pictures path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
        }
        else {
            targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
        }
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        String targetDirPath = targetDir.getAbsolutePath();
        if (targetDirPath != null) {
            targetDirPath = buildUniqueFileUri(targetDirPath, baseName, extension);
        }

        // Build the target
        final Uri targetUri = (targetDirPath != null) ? Uri.parse(targetDirPath) : null;
        final File target = (targetUri != null) ? new File(targetUri.getPath()) : null;
        if (target != null) {
            AssetManager assetManager = this.getResources().getAssets();
            final String sourceAssetPath = photoString;
            try {
                // openFd only works for assets stored uncompressed in the package; otherwise it
                // throws an IOException, which ends up in the catch below.
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(sourceAssetPath);

                copyAssetToFile(assetFileDescriptor, target);

                // Ask the media scanner to pick up the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            } catch (IOException e) {
                // The failure message reuses the wallpaper failure string, because exportPhoto is
                // reached from the wallpaper path in this class.
                e.printStackTrace();
                // A partial copy is dropped, so it is neither registered nor offered.
                target.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return targetUri;
    }

    /**
     * Maps a position to an asset path under the gallery folder using the photo_files array, or
     * returns "" when that entry is empty. Thumbnails are read from the separate photo_index_files
     * array, so both arrays must list the images in the same order.
     */
    private String getPhotoPath(int index) {
        String path;
        String[] fileArray = getResources().getStringArray(R.array.Gallery23402_photo_files);
        if (!"".equals(fileArray[index])) {
            path = "Gallery23402/gallery_271988_182190_23402/" + fileArray[index];
        } else {
            path = "";
        }
        return path;
    }

    private static String buildUniqueFileUri(String parent, String baseName, String extension) {
        String child = baseName + extension;
        File file = new File(parent, child);
        for (int i = 1; file.exists(); i++) {
            child = baseName + i + extension;
            file = new File(parent, child);
        }
        return "file://" + parent + File.separator + child;
    }

    /**
     * Streams the asset into the target file, rethrowing any read or write error after logging it.
     * Both streams are closed in the finally block, and a failure while closing is also rethrown.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceImage, File target) throws IOException
    {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try
        {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(sourceImage.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(target));
            while (true)
            {
                int numBytes = bis.read(buf);
                if (numBytes == -1) { break; }
                bos.write(buf, 0, numBytes);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        } finally
        {
            try
            {
                if (bis != null)
                {
                    bis.close();
                }
                if (bos != null)
                {
                    bos.close();
                }
            } catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Takes one of two paths. Below API 9, and when the helper does not ask for a chooser, the
     * asset is streamed straight into WallpaperManager. Otherwise the image is exported to a file,
     * given a media store URI, and offered through an ATTACH_DATA chooser, falling back to the
     * helper or a direct stream if no app handles it.
     */
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
                String photoString = getPhotoPath(index);
                String sourcePath;
                if (photoString != "") {
                    sourcePath = photoString;
                } else {
                    sourcePath = null;
                }
                if (sourcePath != null) {
                    try {
                        // Set before the stream is applied so the change receiver shows its notice.
                        wallpaperSetPending = true;
                        // The asset stream is closed in the inner finally block whether or not
                        // setStream succeeds.
                        InputStream imageStream = getResources().getAssets().open(sourcePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (canSetWallpaper) {

                String photoString = getPhotoPath(index);
                String sourcePath;
                if (photoString != "") {
                    sourcePath = photoString;
                } else {
                    sourcePath = null;
                }
                if (sourcePath != null) {
                    // canSetWallpaper is true on this path, so the exported file is named
                    // wallpaper, wallpaper1 and so on.
                    Uri dataUri = exportPhoto(index, canSetWallpaper);

                    File imageFile = new File(dataUri.getPath());
                    String imagePath = imageFile.getAbsolutePath();
                    Uri cursorUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                    String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                    String[] selectionArgs = new String[]{imagePath};
                    // Looks up the media store row whose DATA column equals the exported file's
                    // absolute path, asking only for its _ID.
                    Cursor cursor = getContentResolver().query(cursorUri, projection, selection, selectionArgs, null);

                    Uri uri = null;
                    // If the media store has already been indexed and the file is in it,
                    // we'll use that URI. If not, we'll add the file to the
                    // media store and get the URI returned.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Existing entry in the media store, get the media ID into a URI.
                        int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
                        // An existing row is turned into a content URI by appending its _ID to the
                        // external images URI.
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (imageFile.exists()) {
                        // The collection hasn't been indexed yet so insert it.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);
                        // The row is inserted only when the file really exists; otherwise uri
                        // stays null and no chooser is shown.
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        // The cursor is closed after both branches because the lookup result is no
                        // longer needed.
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // The chooser starts with FLAG_ACTIVITY_NEW_TASK, so the chosen app runs
                        // in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When no activity handles ATTACH_DATA, the helper's fallback UI is
                            // preferred if it has one.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            }
                            // Otherwise try setting directly using the wallpaper manager.
                            else {
                                try {
                                    if (sourcePath != null) {
                                        try {
                                            // Set before the stream is applied, as in the direct
                                            // path above, so the receiver shows its success toast.
                                            wallpaperSetPending = true;
                                            InputStream imageStream = getResources().getAssets().open(sourcePath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(imageStream);
                                            } finally {
                                                imageStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException imageException) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nEx) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // create options menu
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Balances registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        super.onDestroy();
        // Unregister the wallpaper changed receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Resumes the wallpaper action for selectedPosition only when the first result is a
            // grant. A cancelled request arrives with empty arrays and does nothing.
            case 2: {  // Image save and set wallpaper permissions request.
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // Permission was granted.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Serves one thumbnail per entry of the photo_index_files array. Field initializers run before
     * the constructor body and use the outer activity's resources, so resources must be declared
     * before fileNames.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter {

        int fileArrayId = R.array.Gallery23402_photo_index_files;
        Resources resources = getResources();
        private Context context;
        String[] fileNames = resources.getStringArray(fileArrayId);
        private final LayoutInflater inflater;
        private ImageCache imageLoader = null;

        public ThumbnailAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The image cache is obtained as a shared instance for this context rather than
            // created per adapter.
            imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Builds the asset path and puts it in the view's tag before asking the cache. When
            // the cache returns a drawable at once, it is shown and the tag cleared. Otherwise the
            // view keeps the path tag, and the ImageRequest holding the view and path is left with
            // the cache.
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {

                String namedPath = "Gallery23402/gallery_271988_182190_23402/" + fileNames[position];

                ImageRequest request = new ImageRequest(viewHolder.thumbnail, namedPath);
                viewHolder.thumbnail.setTag(namedPath);
                BitmapDrawable bm = imageLoader.getDrawable(namedPath, request);
                if(bm != null){
                    viewHolder.thumbnail.setImageDrawable(bm);
                    viewHolder.thumbnail.setTag(null);
                }

            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated with attachToRoot false, because the RecyclerView attaches item views
            // itself.
            View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            ThumbnailHolder viewHolder = new ThumbnailHolder(view);

            return viewHolder;
        }

        /**
         * A tap opens the detail activity, and a long press builds the action menu, which is only
         * registered when wallpaper or sharing is enabled.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }


                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is forced to a square of thumbnailSize as computed in
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            @Override
            public final void onClick(View view) {
                // Passes the adapter position as "index_position" to a detail activity that is
                // looked up by class name at run time. If that class is missing, nothing happens.
                // CLEAR_TOP brings back an existing instance of that activity in the task instead
                // of stacking a new one.
                int index = this.getAdapterPosition();
                try {
                    Class<?> activity = Class.forName("com.renreria.tattoo.fonts.Gallery23402_Content");
                    Intent intent = new Intent(Gallery23402.this, activity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery23402.this, intent);
                } catch (ClassNotFoundException e) {
                    // Do nothing.
                }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each entry uses its group id for the action (1 for wallpaper, 3 for share) and
                // its item id for the position, which onContextItemSelected decodes.
                int index = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
}

    /**
     * Receives every system wallpaper change, but shows the success toast only while
     * wallpaperSetPending is set, so only direct sets started here produce a toast. Clearing the
     * flag limits it to one toast per set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
