/*
 * Shows a scrollable grid of photo thumbnails read from a packaged asset folder, and lets the user
 * open a detail screen, share a photo, or set it as the wallpaper. The adapter binds one square
 * thumbnail per entry of the index array, and each view holder turns taps into a detail launch and
 * long presses into a context menu. The selected adapter position travels as the menu item id into
 * onContextItemSelected. For wallpaper it passes through the storage permission flow, which may
 * resume in onRequestPermissionsResult, then into setAsWallpaper. That method copies the asset
 * into the public pictures folder and registers it with the media store before offering it. The
 * inner receiver and the wallpaperSetPending flag together report a wallpaper change that this
 * screen started.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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
import java.io.OutputStream;

public class Gallery23401 extends AndromoActivity {

    /**
     * Static, so one helper instance serves every instance of this activity.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoGridAdapter adapter;

    /**
     * Starts at -1 so that onCreate fills it from the stored default mode the first time.
     */
    int savedPosition = -1;

    private int defaultPosition = -1;

    private boolean shareEnabled = true;

    /**
     * Set just before this screen writes the wallpaper itself and cleared on failure, so the
     * receiver only toasts for changes this screen caused.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Pixel width and height of one square thumbnail; stays 0 until onCreate computes it, and view
     * holders read it when they size their image views.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * Chosen once in onCreate; any value other than 0 or 1 falls back to a linear list.
     */
    private int layoutType = 1; // 0 = Linear, 1 = Grid
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23401_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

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
        // Starts true so the two groups handled here report the click as consumed; only the
        // fallbacks ask the superclass.
        boolean handled = true;
        int menuItem = item.getItemId();

        // Item ids are adapter positions, and -1 is the position RecyclerView reports when a
        // holder is not bound, so such an item is left to the superclass.
        if (menuItem != -1) {
            switch (item.getGroupId()) {
                // Group 1 is the wallpaper entry added in onCreateContextMenu.
                case 1:
                    if (wallpaperEnabled)  {
                        // The position and request code are kept in fields because a permission
                        // request answers later, in onRequestPermissionsResult, which must know
                        // which photo to use.
                        permissionRequestCode = 2;
                        pendingItemId = menuItem;
                        // Writing the copy into the shared pictures folder needs external storage
                        // write access; when it is already granted the wallpaper is set right
                        // away.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {


                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user; the permission is requested
                                // again once the user confirms the dialog.

                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button re-requests the permission; Cancel
                                        // uses the same listener but falls through, so the
                                        // wallpaper is simply not set.
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery23401.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                        }

                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
                                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();


                            } else {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);

                            }
                        } else {
                            // Permission has already been granted

                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                // Group 2 is never added by the menu built here; it is consumed without any
                // action.
                case 2:
                    break;
                case 3:
                    // Group 3 is the share entry; the chosen position is resolved to an asset path
                    // and sent as a content URI served by the app's own asset provider.
                    if (shareEnabled) {
                        Intent shareTheImageIntentInSecondaryApp = null;
                        if (shareEnabled) {
                            shareTheImageIntentInSecondaryApp = new Intent(Intent.ACTION_SEND);
                            shareTheImageIntentInSecondaryApp.setType("image/jpeg");
                            String asset = this.getPhotoAssetPath(menuItem);
                            if (!"".equals(asset)) {
                                // For an asset path
                                // "Gallery23401/gallery_271988_182190_23401/x.jpg" the stream URI
                                // becomes that path appended to the provider authority, so the
                                // receiving app reads the file through the provider rather than
                                // from storage.
                                shareTheImageIntentInSecondaryApp.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse(new StringBuilder("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/")
                                                .append(asset)
                                                .toString())
                                );

                                shareTheImageIntentInSecondaryApp =
                                        Intent.createChooser(shareTheImageIntentInSecondaryApp,
                                                getString(R.string.share_using));
                            } else {
                                // An empty entry in the photo file array means there is nothing to
                                // share, so no chooser is started.
                                shareTheImageIntentInSecondaryApp = null;
                            }
                        }
                        if (shareTheImageIntentInSecondaryApp != null) {
                            startActivity(shareTheImageIntentInSecondaryApp);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        // Return whether this View controller handled the click
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        if (savedPosition == -1) {
            savedPosition = PreferenceReader.readDefaultMode(this);
        }

        this.setToolbarTitle(R.string.Gallery23401_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if(recyclerView != null) {

            // Calculate the values for determining column counts and widths
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // For a 1080x1920 display this gives min(360, 640) = 360; for 1920x1080 it also gives
            // 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up when the width does not divide evenly: 1920 / 360 is 5 in
            // integer math but 5.33 as a double, so six columns are used.
            if(columnCount < (double)display.getWidth() / thumbnailSize) {
                columnCount++;
            }

            // Recomputes the side so the columns fill the width exactly: 1920 / 6 = 320 pixels in
            // landscape, 1080 / 3 = 360 in portrait.
            thumbnailSize = display.getWidth() / columnCount;


            recyclerView.setHasFixedSize(true);

            // Set the LayoutManager based on the layoutType
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // The column count from above drives the grid span, so thumbnail size and span
                    // always agree.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create the adapter
            adapter = new PhotoGridAdapter(this);

            // Apply the item decorator
            if(layoutType == 1)
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));

            // Set the adapter to the RecyclerView
            recyclerView.setAdapter(adapter);
        }

        // Ad setup
        findViewById(R.id.contentAdLayout);
        AdHelper.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = super.onCreateOptionsMenu(menu);
        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Resumes the wallpaper request saved in pendingItemId; a denial or an empty
                    // result array leaves the wallpaper unchanged.
                    setAsWallpaper(pendingItemId);

                }
                // Request code 2 is fully handled here and never passed to the superclass.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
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
    protected void onStop () {
        super.onStop();
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);
    }

    private int pendingItemId;
    int permissionRequestCode;

    /**
     * Read once when the activity instance is created; it gates the context menu entry, the
     * permission flow and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();

    private void setAsWallpaper(int position) {

        if (wallpaperEnabled) {
            // On newer platforms, or when the helper asks for it, the photo is offered to other
            // apps through a chooser; otherwise it is streamed straight into WallpaperManager
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {

                Uri uri = null;

                if (wallpaperEnabled) {
                    String path = getPhotoAssetPath(position);
                    if (!"".equals(path)) {
                        // The chooser needs a real file, so the asset is first copied out of the
                        // package into the public pictures folder.
                        Uri fileUri = copyAssetToPictures(position, wallpaperEnabled);

                        File f = new File(fileUri.getPath());

                        final String absolutePath = f.getAbsolutePath();

                        // Looks up an existing media store row whose file path matches the copy,
                        // so repeated requests reuse an id instead of adding a duplicate row.
                        Cursor cursor = getContentResolver().query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { absolutePath }, null);
                        // When found, the content URI is the images collection URI with the row id
                        // appended.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        } else {
                            // Otherwise a new row is inserted, but only for a file that exists, so
                            // a failed copy gives no URI and no chooser.
                            if( f.exists() ) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absolutePath);

                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {

                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that can use the image, such as a wallpaper setter; the grant flags
                            // let that app read the URI.
                            Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                            i.setDataAndType(uri, "image/*");
                            i.putExtra("mimeType", "image/*");
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            int msgId = R.string.set_as_chooser_title;

                            Intent chooser = Intent.createChooser(i, getString(msgId));
                            // NEW_TASK starts the chooser in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no app can handle the chooser, a helper fallback is shown
                                // if one exists; otherwise the asset is written directly as
                                // wallpaper.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (!"".equals(path)) {
                                            try {
                                                // The flag is raised before setStream so the
                                                // wallpaper-changed broadcast that follows shows the
                                                // success toast.
                                                wallpaperSetPending = true;
                                                InputStream iStream = getResources()
                                                        .getAssets().open(path);
                                                WallpaperManager wm = WallpaperManager.
                                                        getInstance(this);
                                                try {
                                                    // The stream is closed in finally whether or not
                                                    // setStream succeeds.
                                                    wm.setStream(iStream);
                                                } finally {
                                                    iStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                // On failure the flag is dropped so a later
                                                // unrelated wallpaper change does not show a success
                                                // message.
                                                wallpaperSetPending = false;
                                                Toast toast = Toast
                                                        .makeText(
                                                                this,
                                                                R.string.failed_to_set_wallpaper
                                                                , Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // The direct path reads the asset straight from the package, so no copy, media
                // store row or storage permission is involved.
                String path = getPhotoAssetPath(position);
                if (!"".equals(path)) {
                    try {
                        wallpaperSetPending = true;
                        InputStream iStream = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(iStream);
                        } finally {
                            iStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Returns a file URI for a fresh copy of the chosen asset in the public pictures folder, or
     * null when the photo entry is empty; the media scanner is asked to index the copy.
     */
    private Uri copyAssetToPictures(int fileIndex, boolean wallpaper) {
        String path = getPhotoAssetPath(fileIndex);

        if (!"".equals(path)) {
            Uri src;
            if ((src = Uri.parse(path)) != null) {
                String filename = src.getLastPathSegment();

                // The extension keeps its dot, for example ".png" from "rose.png".
                String ex = filename.substring(filename.lastIndexOf("."));

                // For wallpaper the base name is replaced but the extension kept, so "rose.png"
                // becomes "wallpaper.png", then "wallpaper1.png" if that already exists.
                if (wallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        ex = ".jpg";
                    } else {
                        ex = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }

                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        ex = ".jpg";
                    }
                }


                File picturesDir;
                // The public pictures directory API exists from FROYO on; older platforms build
                // the same layout under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
                } else {
                    picturesDir = new File(
                            Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                                    File.separator + "Tattoo Fonts");
                }
                // mkdirs creates missing parent folders as well; its result is not checked, so a
                // failure surfaces as an IOException from the copy.
                if (!picturesDir.exists())
                    picturesDir.mkdirs();

                String localUri = picturesDir.getAbsolutePath();
                if (localUri != null) {
                    localUri = buildUniqueFileUri(localUri, filename, ex);
                }

                Uri dst = null;
                File dstFile = null;
                if (localUri != null) {
                    dst = Uri.parse(localUri);
                    if (dst != null) {
                        dstFile = new File(dst.getPath());
                    }
                }

                if (dstFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws, and the IOException branch below handles it.
                        copyStream(this.getResources().getAssets().openFd(path), dstFile);

                        // Ask the media scanner to index the new file
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dst));
                        // The scan broadcast carries the file URI so the gallery and media store
                        // can see the new image.
                        return dst;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is dropped, so it is neither registered nor offered.
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return dst;
            }
        }
        return null;
    }

    /**
     * Maps a grid position to an asset path inside the photo folder, using the full-size photo
     * array rather than the thumbnail array the adapter shows, so both arrays must list photos in
     * the same order. The position must be a valid index into that array.
     */
    private String getPhotoAssetPath(int position) {
        int resourceId;
        resourceId = R.array.Gallery23401_photo_files;
        String[] files = this.getResources().getStringArray(resourceId);

        String photoFile;
        // An empty entry is returned as "" without the folder prefix; every caller tests for "" to
        // skip such entries.
        if (!"".equals(photoFile = files[position])) {
            photoFile = "Gallery23401/gallery_271988_182190_23401/" + photoFile;
        }
        return photoFile;
    }

    /**
     * Constructs a file URI in the given directory that does not point to an
     * existing file, appending a number to the name if needed.
     *
     * @param path
     *            The directory of where to write the file.
     * @param baseName
     *            The base name of the file.
     * @param extension
     *            The file extension, including the dot.
     * @return A unique File name (full URI)
     */
    private static String buildUniqueFileUri(String path, String baseName, String extension) {
        // Counter for the numeric suffix; the first candidate carries no number at all.
        int number = 0;
        String fileName = baseName + extension;
        File localFile = new File(path, fileName);

        // Tries "name.ext", then "name1.ext", "name2.ext" and so on until a name is free; with
        // wallpaper.jpg and wallpaper1.jpg present the result uses wallpaper2.jpg.
        while (localFile.exists()) {
            fileName = baseName + String.valueOf(++number) + extension;
            localFile = new File(path, fileName);
        }

        // The name is checked but not created, so the file only appears when the copy writes it.
        String localUri = "file://" + path + File.separator + fileName;
        return localUri;
    }

    /**
     * Copies the whole asset into dst, creating or overwriting it; every failure is logged and
     * rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // An 8 KB buffer is reused for each read.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // read returns -1 at end of stream; only the count of bytes actually read is written
            // each time.
            for (int count; (count = in.read(buffer)) != -1;) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Each stream is closed in finally; a failure while closing is rethrown and replaces
            // any exception already in flight.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            // Closing the buffered output flushes its last bytes, so a failure here can also mean
            // an incomplete file.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Inner, non-static class, so it reads and clears the activity's pending flag; any wallpaper
     * change while the flag is set is reported as success.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the flag, wallpaper changes made elsewhere stay silent.
            if (wallpaperSetPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG);
                toast.show();
                wallpaperSetPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();


    /**
     * Inner class of the activity, so it uses the activity's resources, thumbnail size and feature
     * flags directly.
     */
    public final class PhotoGridAdapter extends RecyclerView.Adapter {

        private Context context;
        private final LayoutInflater inflater;

        private ImageCache cache = null;
        /**
         * These initializers run before the constructor body, reading the thumbnail file list
         * once; getItemCount is its length.
         */
        int photoArrayId = R.array.Gallery23401_photo_index_files;
        Resources resources  = getResources();
        String[] photoFiles = resources.getStringArray(photoArrayId);

        public PhotoGridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            // The cache is fetched once per adapter and shared by all bindings.
            this.cache = ImageCache.getInstance(this.context);
        }

        @Override
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Thumbnails come from the index array under the same folder prefix used for
                // full-size photos.
                String filePath = "Gallery23401/gallery_271988_182190_23401/" + photoFiles[position];
                ImageRequest request = new ImageRequest(photoViewHolder.thumbnail, filePath);
                // The view is tagged with the requested path before asking the cache; the tag is
                // cleared only when a drawable comes back at once, so a view still tagged received
                // no image from this call.
                photoViewHolder.thumbnail.setTag(filePath);
                BitmapDrawable drawable = cache.getDrawable(filePath, request);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A fresh entry layout is inflated per holder; its size is fixed in the holder
            // constructor.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view);
        }

        /**
         * Each holder turns a tap into a detail launch and a long press into a context menu for
         * its current adapter position.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{

            ImageView thumbnail = null;

            public PhotoViewHolder(View view) {
                super(view);

                view.setOnClickListener(this);

                // The context menu listener is attached only when at least one of its two entries
                // can appear, so otherwise a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if(this.thumbnail != null) {

                    // Forces a square thumbnail of the size computed in onCreate; the layout
                    // params type assumes the thumbnail sits in a LinearLayout.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {

                // Get the item position from the adapter
                int dataIndex = this.getAdapterPosition();

                // Look up the detail Activity class
                Class contentClass;
                // The detail activity is looked up by name at run time; when the class is absent
                // the tap does nothing.
                try {
                    contentClass = Class.forName("com.renreria.tattoo.fonts.Gallery23401_Content");
                } catch (ClassNotFoundException e) {
                    return;
                }

                Intent intent = new Intent(Gallery23401.this, contentClass);
                // CLEAR_TOP reuses an existing detail screen in the task instead of stacking
                // another; the adapter position is passed under "index_position" for the detail
                // screen to read.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Pass the selected index to the detail Activity
                intent.putExtra("index_position", dataIndex);

                // Activate the Activity
                ActivityLauncher.launch(Gallery23401.this, intent);

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

                // The adapter position becomes the menu item id, and the group ids 1 and 3 are
                // what onContextItemSelected switches on.
                int dataIndex = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, dataIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, dataIndex, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

}
