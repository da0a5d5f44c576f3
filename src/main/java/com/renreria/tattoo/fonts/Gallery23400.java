/*
 * Shows a grid of image thumbnails taken from the app's assets, and lets the user open a photo,
 * set it as wallpaper or share it from a long-press menu. onCreate sizes square thumbnails from
 * the display, builds the RecyclerView and attaches PhotoAdapter, whose view holders open a detail
 * screen on click and build the context menu. onContextItemSelected decodes the chosen action and
 * position, asks for storage permission when needed and hands off to applyPhoto. applyPhoto either
 * streams the asset straight to WallpaperManager or copies it into public Pictures storage,
 * registers it with MediaStore and offers an attach-data chooser. selectedPosition carries the
 * photo across the permission request, and wallpaperSetPending links a wallpaper set to the
 * success toast shown by the receiver.
 */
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
import java.io.OutputStream;

public class Gallery23400 extends AndromoActivity {

    /**
     * Shared by every instance of this activity; isParentReachable is its only use here.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Set to 2 before the rationale dialog, whose OK button passes it as the request code;
     * onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;
    /**
     * Remembers which photo was picked while the permission request is in flight, so
     * onRequestPermissionsResult applies the same photo.
     */
    private int selectedPosition;
    /**
     * -1 means not yet read; onCreate fills it from preferences only while it is still -1.
     */
    int defaultMode = -1;
    private int pendingSelection = -1;
	
	/**
	 * Evaluated once per instance; it controls the wallpaper menu entry, the menu handler and
	 * applyPhoto.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
	private boolean shareEnabled = true;

    /**
     * True only between starting a direct wallpaper set and the next ACTION_WALLPAPER_CHANGED
     * broadcast, so wallpaper changes made elsewhere show no toast.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	PhotoAdapter photoAdapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * thumbSize and columnCount stay 0 until onCreate computes them; the view holders read
	 * thumbSize for their square layout.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout and the spacing decoration in onCreate; 0 or any other value gives
	 * a vertical list.
	 */
	private int layoutMode = 1;

    /**
     * Receives ACTION_WALLPAPER_CHANGED and shows the success toast once, clearing the flag so
     * later changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    private Uri prepareWallpaperUri(int photoIndex, boolean wallpaperTargeted) {

        String assetFilePath = this.assetPathFor(photoIndex);

		String photoFileName = "image";
		String photoFileExtension = ".jpg";
        Uri photoUri = null;
        File photoFile = null;

        if ("" != assetFilePath) {
        	Uri assetUri = Uri.parse(assetFilePath);
	        if (assetUri != null) {
	            // The extension is everything from the last dot of the last path segment, e.g.
	            // "rose.png" gives ".png".
	            photoFileExtension = assetUri.getLastPathSegment().substring(assetUri.getLastPathSegment().lastIndexOf("."));
	        	if (wallpaperTargeted) {
		            // Wallpaper copies are named "wallpaper" plus the asset's extension, so
		            // repeated sets give wallpaper.png, wallpaper1.png, and so on.
		            photoFileName = "wallpaper";
	        		if (assetUri.getLastPathSegment() != null && !"".equals(assetUri.getLastPathSegment())) {
			            photoFileExtension = assetUri.getLastPathSegment().substring(assetUri.getLastPathSegment().lastIndexOf("."));
			        } else {
                        photoFileExtension = ".jpg";
                    }
	        	} else {
	        		if (assetUri.getLastPathSegment() != null && !"".equals(assetUri.getLastPathSegment())) {
	        			photoFileName = assetUri.getLastPathSegment();
	        		} else {
                        photoFileName = "image";
                        photoFileExtension = ".jpg";
                    }
		    	}

	            String photoFileDirectory;
                // From FROYO on, the platform supplies the public Pictures directory; older builds
                // assemble the same folder by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				    photoFileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts").getAbsolutePath();
                } else {
                    photoFileDirectory = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts";
                }
	        	// Creates the folder on first use so nextAvailableUri and the copy have a
	        	// directory to write into.
	        	if (!(photoFile = new File(photoFileDirectory)).exists()) {
	                photoFile.mkdirs();
	        	}
	            photoFileDirectory = photoFile.getAbsolutePath();

        		if (photoFileDirectory != null) {
        			photoUri = Uri.parse(nextAvailableUri(photoFileDirectory, photoFileName, photoFileExtension));
		            if (photoUri != null) {
			        	photoFile = new File(photoUri.getPath());
		        	} else {
			        	photoFile = null;
					}
        		} else {
        			photoFile = null;
		    	}

        		if (photoFile != null) {
		            // copy the asset into the new file and let the media scanner pick it up
			        try {
			            // openFd only works for assets stored uncompressed in the package; a
			            // compressed asset throws an IOException here and takes the catch path.
			            copyAssetToFile(getResources().getAssets().openFd(assetFilePath), photoFile);
                        // The scan runs asynchronously, so applyPhoto may query MediaStore before
                        // the file is indexed; that is why it falls back to inserting a row
                        // itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    } catch (IOException e) {
			        	e.printStackTrace();
			        	// A partial copy is dropped, so it is neither registered nor offered.
			        	photoFile.delete();
			        	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			        }
        		}		
      		} else {
	        	photoUri = null;
			}
        } else {
        	photoUri = null;
		}

        return photoUri;
	}

    /**
     * Maps a grid position to its asset path using the photo_files array; an empty entry yields
     * "", which every caller treats as "no photo". An index outside the array throws.
     */
    private String assetPathFor(int photoIndex) {
        String[] photoFileNames = getResources().getStringArray(R.array.Gallery23400_photo_files);

        String assetFilePath;
        if (!"".equals(photoFileNames[photoIndex])) {
             assetFilePath = "Gallery23400/gallery_271988_182190_23400/" + photoFileNames[photoIndex];
        } else {
             assetFilePath = "";
        }
        return assetFilePath;
    }

	// Returns a file:// URI for the first name in the directory that does not exist yet.
	private static String nextAvailableUri(String absolutePath, String fileName, String extension) {
		String name = fileName + extension;
		File file = new File(absolutePath, name);
		// i counts attempts and is placed before the extension: with wallpaper.jpg and
		// wallpaper1.jpg present, the loop stops at wallpaper2.jpg.
		int i = 0;

		while (file.exists()) {
			i++;
			name = fileName + i + extension;
			file = new File(absolutePath, name);
		}

		// The URI is built by plain string concatenation, so the directory and name go in
		// unencoded.
		return "file://" + absolutePath + File.separator + name;
	}

    /**
     * Streams the asset into the new file in 8 KB chunks, closing both streams in the finally
     * block and rethrowing any IOException so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File newFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newFile));
			byte[] buffer = new byte[8192];
            int nLength;
            while ((nLength = in.read(buffer)) != -1) {
                out.write(buffer, 0, nLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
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
    private void applyPhoto(int photoIndex) {
        if (wallpaperEnabled) {
            // Before GINGERBREAD, unless WallpaperHelper asks for the chooser, the asset is
            // streamed directly into WallpaperManager with no copy or chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperHelper.useSetAsChooser()) {
                String assetFilePath = assetPathFor(photoIndex);
                if ("" != assetFilePath) {
                    try {
                        // Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows shows the success toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetFilePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closing in finally releases the asset stream even when setStream
                            // throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException exception) {
                        // Cleared on failure so a later, unrelated wallpaper change does not show
                        // the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {

                // Otherwise the photo is copied to shared storage and offered to other apps
                // through a content URI.
                Uri uri = null;
                String assetFilePath = assetPathFor(photoIndex);

                if (wallpaperEnabled) {
                    if ("" != assetFilePath) {
                        ContentResolver resolver = getContentResolver();

                        // get target file details
                        Uri photoUri = prepareWallpaperUri(photoIndex, wallpaperEnabled);
                        File photoFile = new File(photoUri.getPath());
                        String photoAbsolutePath = photoFile.getAbsolutePath();

                        // Looks up an existing MediaStore row whose DATA column equals the copy's
                        // absolute path.
                        Cursor cursor = resolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { photoAbsolutePath },
                                null);

                        // A found row gives a content URI built from its _ID, e.g. id 42 becomes
                        // EXTERNAL_CONTENT_URI with "/42" appended.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.Images.Media._ID));
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "" + id);
                        } else {
                            // The scanner has not indexed the copy yet, so a row holding just its
                            // path is inserted; when the copy failed, no file exists, uri stays
                            // null and no chooser opens.
                            if (photoFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, photoAbsolutePath);
                                uri = resolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        values);
                            }
                        }
                        // Closed on both branches, after the _ID has been read.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type lets the user pick any app
                            // that can use the picture, such as a wallpaper or contact photo
                            // setter; the grant flags let that app open the content URI.
                            Intent intent = new Intent(
                                    Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(
                                    intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK makes the chooser start as a separate task.
                            chooserIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if ("" != assetFilePath) {
                                            try {
                                                wallpaperSetPending = true;
                                                InputStream inputStream = getResources().getAssets().open(assetFilePath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException exception) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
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

    @Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23400_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent screens are named by the activity_000_classes resource array.
     */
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
        // Asks the shared helper, with the "material" style key, whether a parent screen can be
        // reached.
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

    /**
     * Menu items built in onCreateContextMenu carry the action as their group id (1 wallpaper, 3
     * share) and the adapter position as their item id, which this method decodes.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int groupId = item.getGroupId();
		final int photoIndex = item.getItemId();
		boolean superCalled = false;
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns when the holder's
        // position is unknown; such items go to super.
        if (photoIndex != -1) {
            switch (groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedPosition = photoIndex;
                        // With storage permission already granted the photo is applied at once;
                        // otherwise it is applied later from onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When the system says a rationale is due, a dialog explains the
                            // request first; only its OK button requests the permission, and
                            // Cancel does nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String msg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery23400.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create()
                                        .show();
                            } else {
                                // Request code 2 matches the only case onRequestPermissionsResult
                                // handles.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            applyPhoto(selectedPosition);
                        }
                    }
                    break;
                // Group 2 is consumed with no action; the context menu never adds items in this
                // group.
                case 2:
                    break;
                case 3:
                    Intent intent = null;
                    if (shareEnabled) {
                        if (shareEnabled) {
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetFilePath = assetPathFor(photoIndex);

                            // A photo without an asset path leaves intent null, so nothing is
                            // started.
                            if (assetFilePath != "") {
                                intent.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + assetFilePath));
                                Intent chooserIntent = Intent.createChooser(intent,
                                        getString(R.string.share_using));
                                intent = chooserIntent;
                            } else {
                                intent = null;
                            }
                        }
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;

                // Any other group is left to super, so the menu handling of the base activity
                // still works.
                default:
                    superCalled = true;
            }
        } else {
            superCalled = true;
        }
        // true tells the framework the selection was handled here.
        if (superCalled) {
            return super.onContextItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * Registers the wallpaper receiver, reads the default mode once, then sizes the thumbnails and
     * wires up the RecyclerView if the layout has one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperChangedFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        if (defaultMode == -1) {
            defaultMode = PreferenceReader.readDefaultMode(this);
        }
        setToolbarTitle(R.string.Gallery23400_activity_title);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Thumbnails start at a third of the shorter side, and the column count is rounded up
			// so the tiles cover the width. On a 1080x1920 display: min(360, 640) = 360, 1080/360
			// = 3 columns exactly, size 360. On 1000x1600: min(333, 533) = 333, 1000/333 = 3 but
			// 1000/333.0 ≈ 3.003, so 4 columns, and the size becomes 1000/4 = 250.
			this.thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			this.columnCount = display.getWidth() / this.thumbSize;
			if (this.columnCount < (double) display.getWidth() / this.thumbSize) {
				this.columnCount++;
			}
			this.thumbSize = display.getWidth() / this.columnCount;

		    // Item changes never alter the RecyclerView's own size, which lets it skip relayout of
		    // itself.
		    recyclerView.setHasFixedSize(true);

			// Set the layout manager.
		    switch (this.layoutMode) {
  	      		case 0:
		            this.layoutManager = new LinearLayoutManager(this);
		            break;
  	      		case 1:
		            this.layoutManager = new GridLayoutManager(this, this.columnCount);
		            break;
  	      		default:
		            this.layoutManager = new LinearLayoutManager(this);
	            break;
		    }
		    recyclerView.setLayoutManager(this.layoutManager);

		    // Create and set adapter on recyclerview.
		    photoAdapter = new PhotoAdapter(this);
		    // The spacing decoration is added only for the grid layout.
		    if (layoutMode == 1) {
		        recyclerView.addItemDecoration(
		        		new GridSpacingDecoration(
		        				this, 4.0f));
		    }
		    recyclerView.setAdapter(photoAdapter);
		}

		this.findViewById(R.id.contentAdLayout);
        AdHelper.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregistering the receiver registered in onCreate avoids leaking it past the activity's
     * life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // Only request code 2 is handled here; its first result must be a grant before
        // selectedPosition, saved before the request, is applied. Other codes go to super.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyPhoto(selectedPosition);
                }
                break;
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
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies the layout holding R.id.recycler, which onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

	/**
	 * Holds one entry per name in the photo_index_files array and binds each thumbnail through
	 * ImageCache. Positions here index the same photos as the photo_files array used by
	 * assetPathFor.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;

        /**
         * Each row opens the detail screen on click and, when wallpaper or share is enabled,
         * builds the long-press menu.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                                           implements View.OnClickListener,
                                                      View.OnCreateContextMenuListener
        {
        	ImageView thumbnail = null;
              public PhotoViewHolder(View itemView) {
            	super(itemView);
            	itemView.setOnClickListener(this);
            	// The context menu listener is attached only when at least one menu action is
            	// available, so long press does nothing otherwise.
            	if (wallpaperEnabled
            			|| shareEnabled) {
            		itemView.setOnCreateContextMenuListener(this);
                }
            	thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            	if (thumbnail != null) {
                	// Every thumbnail is a square of thumbSize pixels, the size computed in
                	// onCreate.
                	LinearLayout.LayoutParams params = new LinearLayout
							.LayoutParams(thumbSize,
										  thumbSize);
                	thumbnail.setLayoutParams(params);
				}
            }

            @Override
            public void onClick(final View v) {
                int position = getAdapterPosition();

                Class<?> contentClass = null;
                try {
                    // The detail screen is looked up by name at click time; the intent carries the
                    // position as "index_position", and CLEAR_TOP reuses a detail screen already
                    // on the stack.
                    contentClass = Class.forName("com.renreria.tattoo.fonts.Gallery23400_Content");
                } catch (ClassNotFoundException classNotFoundException) {
                    // no detail activity, the click is ignored
                }
                if (contentClass != null) {
                    Intent intent = new Intent(Gallery23400.this, contentClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery23400.this, intent);
                }
            }
            
            @Override
            public void onCreateContextMenu(ContextMenu menu,
            		View v,
            		ContextMenu.ContextMenuInfo menuInfo) {
                // Each item's group id is its action and its item id is the row position, which
                // onContextItemSelected turns back into a photo index.
                int position = getAdapterPosition();
            	menu.setHeaderTitle(R.string.photo_context_menu_title);
            	if (wallpaperEnabled) {
            		menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
            	}
            	if (shareEnabled) {
            		menu.add(3, position, 0, R.string.photo_context_menu_share);
            	}
            }
          }

        private Context context;
        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        /**
         * These field initializers run as each adapter is built, reading the names of the
         * thumbnail assets from resources once.
         */
        int photoResId = R.array.Gallery23400_photo_index_files;
        Resources resources = getResources();
        String[] photoNames = resources.getStringArray(this.photoResId);

        @Override
        public int getItemCount() {
            return this.photoNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null
            		&& photoViewHolder.thumbnail != null) {
                // Thumbnails load from the same asset folder that assetPathFor uses.
                String photoUrl = "Gallery23400/gallery_271988_182190_23400/" + this.photoNames[index];
                ImageRequest imageRequest = new ImageRequest(photoViewHolder.thumbnail, photoUrl);
                // The tag records which asset the view is waiting for; it is cleared when the
                // cache returns a drawable at once, so a non-null tag marks a thumbnail still
                // pending.
                photoViewHolder.thumbnail.setTag(photoUrl);
                BitmapDrawable bitmapDrawable = this.imageCache.getDrawable(photoUrl, imageRequest);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {
            // Inflated with attachToRoot false because RecyclerView adds the row to the list
            // itself.
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View contentView = inflater.inflate(R.layout.index_grid_entry,
                    viewGroup, false);
            return new PhotoViewHolder(contentView);
        }
    }

}
