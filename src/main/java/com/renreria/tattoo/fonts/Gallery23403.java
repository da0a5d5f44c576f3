/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails, and offers each one
 * as a wallpaper or a share from a long-press menu. Tapping a thumbnail opens a detail screen with
 * the tapped position. The wallpaper path runs from the context menu through a storage permission
 * check to setAsWallpaper. That method copies the asset into the public Pictures folder, looks up
 * or inserts its MediaStore row, and offers an attach-data chooser; if no app handles it, it sets
 * the wallpaper directly. The requestCode and selectedItemId fields carry the choice across the
 * permission request, and wallpaperPending is shared with the receiver that shows the success
 * toast.
 */
package com.renreria.tattoo.fonts;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery23403 extends AndromoActivity {
	/**
	 * A value of -1 means no mode has been read yet; onCreate replaces it with the stored default
	 * mode.
	 */
	int configId = -1;
	private int spareIndex = -1;
    /**
     * Fixed once when the activity is constructed; it gates the context menu entry, the menu
     * handler and setAsWallpaper.
     */
    private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
	private boolean canShare = true;

	/**
	 * Set to true just before a direct WallpaperManager write. It is cleared on failure, or by the
	 * receiver once the change broadcast arrives.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;

	/**
	 * thumbSize and columnCount stay 0 until onCreate measures the display, and the view holders
	 * read thumbSize for square thumbnails.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * A value of 1 selects a spaced grid; 0 or any other value selects a plain vertical list.
	 */
	private int layoutType = 1;

    private static NavigationHelper parentChecker = new NavigationHelper();
    /**
     * The permission result callback only receives a request code, so the item chosen before the
     * request is kept here for the result handler.
     */
    int requestCode;
    private int selectedItemId;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.renreria.tattoo.fonts.R.string.Gallery23403_activity_title);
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
		return getResources().getStringArray(com.renreria.tattoo.fonts.R.array.activity_000_classes);
	}

    @Override
    protected boolean isDetailActivity() {
        return false;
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
		int itemId = item.getItemId();
		// The item id is the adapter position set in onCreateContextMenu, and getAdapterPosition
		// gives -1 for an unbound holder, so such items go to the superclass.
		if (itemId == -1) { return super.onContextItemSelected(item); }

		// Group ids match those passed to menu.add: 1 is wallpaper and 3 is share.
		switch (item.getGroupId()) {
			case 1: {
				// set as wallpaper
				if (canSetWallpaper) {
                    // Code 2 is the one onRequestPermissionsResult checks before calling
                    // setAsWallpaper with the stored selection.
                    this.requestCode = 2;
                    this.selectedItemId = itemId;
                    // This branch runs when storage write access is not yet held.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        // The platform asks for a rationale after an earlier denial; only the
                        // positive button goes on to request the permission again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            String rationale = getString(R.string.file_save_permission_request);
                            android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(android.content.DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Any other button dismisses the dialog without asking
                                        // for the permission.
                                        case android.content.DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery23403.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery23403.this.requestCode);
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // No rationale is needed, so the request goes out at once and the
                            // answer arrives in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is set without a round
                        // trip.
                        setAsWallpaper(selectedItemId);
                    }
				}
				// The event is consumed even when wallpaper setting is disabled, so the superclass
				// never sees this group.
				return true;
			}

			case 2: {
				// no action
				return true;
			}

			case 3: {
				// Share behavior
				if (canShare) {
					// A null intent means sharing is off or the photo entry is empty, and then
					// nothing is started.
					Intent shareIntent = buildShareIntent(itemId);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;
			}

			default: {
				return super.onContextItemSelected(item);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register wallpaper change receiver, to show Toast
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver stays registered for the whole life of the activity, until onDestroy.
		registerReceiver(wallpaperReceiver, filter);

		if (configId == -1) {
			configId = PreferenceReader.readDefaultMode(this);
		}

		setToolbarTitle(R.string.Gallery23403_activity_title);

		recyclerView = (RecyclerView)findViewById(com.renreria.tattoo.fonts.R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The grid aims for at least three thumbnails across the shorter fit and rounds the
			// column count up. For example, on a 1080x1000 display: min(360, 333) = 333, 1080/333
			// = 3 but 3 < 3.24, so there are 4 columns and thumbSize = 1080/4 = 270.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < (double)display.getWidth() / thumbSize) { columnCount += 1; }
			// The size is recomputed so the columns span the display width, apart from an integer
			// remainder.
			thumbSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this);
			if (layoutType == 1) {
				// Spacing is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		findViewById(com.renreria.tattoo.fonts.R.id.contentAdLayout);
		AdHelper.init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This is the code used by the wallpaper menu path; an empty result array means the
            // request was cancelled.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedItemId);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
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

    @Override
    protected void setContentView() {
        setContentView(com.renreria.tattoo.fonts.R.layout.photo_index_main);
    }

    /**
     * Maps an index into the full-size photo array to a path under the asset folder. An empty
     * array entry gives "", which callers treat as no photo, and an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int fileEntryId) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery23403_photo_files);

		return !"".equals(photoFiles[fileEntryId]) ? "Gallery23403" + File.separator + "gallery_271988_182190_23403" + File.separator + photoFiles[fileEntryId] : "";
	}

	private static String uniqueFilePath(String dir, String file, String ext) {
		String path = file + ext;
		File f = new File(dir, path);
		for (int i = 1; f.exists(); ++i) {
			path = file + i + ext;
			f = new File(dir, path);
		}
		return "file://" + dir + File.separator + path;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Errors are printed and rethrown so the caller
	 * can delete the partial file, and both streams are closed in the finally block.
	 */
	private static void copyAsset(AssetFileDescriptor fd, File localFile) throws IOException {
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			byte[] data = new byte[8192];
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(localFile));
			while (true) {
				int n = in.read(data);
				if (n == -1) break;
				out.write(data, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	/**
	 * On Gingerbread and later, or when the helper asks for it, a chooser is offered; otherwise
	 * the asset is streamed straight into WallpaperManager.
	 */
	private void setAsWallpaper(int itemId) {
		if (!canSetWallpaper) { return; }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {
			if (canSetWallpaper) {
				String photoPath = getAssetPath(itemId);
				if (photoPath != "") {
					// Other apps can only see a copy in public storage, so the asset is copied out
					// first.
					Uri localUri = copyAssetToPictures(itemId, canSetWallpaper);
					File originalImageFile = new File(localUri.getPath());
					String originalImagePath = originalImageFile.getAbsolutePath();

					// Find out if the file exists in MediaStore
					Uri url = null;
					String[] projection = new String[]{BaseColumns._ID};
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = new String[]{originalImagePath};

					// An existing row for the same file path is reused by id, so repeated sets do
					// not add duplicate MediaStore entries.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(BaseColumns._ID);
						int imageId = cursor.getInt(idIndex);
						Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						url = Uri.withAppendedPath(base, String.valueOf(imageId));
					} else if (originalImageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, originalImagePath);
						url = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (url != null) {
						Intent wallpaperIntent = new Intent("android.intent.action.ATTACH_DATA");
						wallpaperIntent.setDataAndType(url, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// These grants let the chosen app open the content Uri.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ignore) {
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								try {
									// Opens the asset and streams it into WallpaperManager. The
									// flag is set first so the resulting change broadcast shows
									// the success toast, and the stream is closed even if
									// setStream throws. On IOException the flag is cleared and a
									// failure toast is shown.
									class Local {
										private void setAsWallpaperSimple() {
											if (photoPath == "") {
												return;
											}
											try {
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(Gallery23403.this).setStream(in);
												} finally {
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(Gallery23403.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									Local local = new Local();
									local.setAsWallpaperSimple();
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		} else {
			// Older platforms without the chooser path go straight to the direct set.
			String photoPath = getAssetPath(itemId);
			class Local {
				private void setAsWallpaperSimple() {
					if (photoPath == "") {
						return;
					}
					try {
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(Gallery23403.this).setStream(in);
						} finally {
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Gallery23403.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			Local local = new Local();
			local.setAsWallpaperSimple();
		}
	}

	/**
	 * Builds a content Uri by appending the asset path to the app's asset provider authority and
	 * wraps the send intent in a chooser. The type is declared as JPEG whatever the file's
	 * extension.
	 */
	private Intent buildShareIntent(int itemId) {
		if (!canShare) { return null; }

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		String path = getAssetPath(itemId);
		if (path != "") {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + path));
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;
	}

	private Uri copyAssetToPictures(int itemId, boolean isWallpaper) {
        File localDir;
        Uri localUri = null;
		String wallpaperAssetPath = getAssetPath(itemId);
		if (wallpaperAssetPath == "") { return null; }

		String baseName;
		String extension;

        Uri uri = Uri.parse(wallpaperAssetPath);
		if (uri != null) {
			String filePath = uri.getLastPathSegment();
			extension = filePath.substring(filePath.lastIndexOf("."));

			if (isWallpaper) {
				baseName = "wallpaper";
				if (filePath != null && !"".equals(filePath)) {
					extension = filePath.substring(filePath.lastIndexOf("."));
					baseName = "wallpaper";
				} else {
					extension = ".jpg";
					baseName = "wallpaper";
				}
			} else {
				baseName = filePath;
				if (filePath == null || "".equals(filePath)) {
					extension = ".jpg";
					baseName = "image";
				}
			}

			// Froyo and later use the public pictures directory API; earlier versions build the
			// same location from the storage root by hand.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				localDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
			} else {
				localDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
			}
			// The target folder is created on first use.
			if (!localDir.exists()) {
				localDir.mkdirs();
			}

			String localPath = null;
			String destPath = localDir.getAbsolutePath();
			if (destPath != null) {
				localPath = uniqueFilePath(destPath, baseName, extension);
			}

			File localFile = null;
			if (localPath != null) {
				localUri = Uri.parse(localPath);
				if (localUri != null) {
					localFile = new File(localUri.getPath());
				}
			}

			if (localFile != null) {
				try {
					copyAsset(getResources().getAssets().openFd(wallpaperAssetPath), localFile);
					// The scan request makes the new file visible to gallery apps and MediaStore.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is dropped, so it is neither registered nor offered.
					localFile.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}

        return localUri;
	}

    /**
     * Thumbnails come from the photo index array, while wallpaper and share use the full photo
     * array, so the two arrays must line up by position.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
		int photoArrayId = R.array.Gallery23403_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoArrayId);

		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
			if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
				// The view is tagged with the asset location before the cache lookup. If the cache
				// returns a drawable at once, it is shown and the tag is cleared; otherwise the
				// image is left to the request handed to the cache.
				String loc = "Gallery23403" + File.separator + "gallery_271988_182190_23403" + File.separator + photoFiles[position];
				ImageRequest request = new ImageRequest(photoViewHolder.thumbnail, loc);
				photoViewHolder.thumbnail.setTag(loc);
				BitmapDrawable drawable = imageCache.getDrawable(loc, request);

				if (drawable != null)
				{
					photoViewHolder.thumbnail.setImageDrawable(drawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder viewHolder = new PhotoViewHolder(view);

			return viewHolder;
		}

        /**
         * Holds one grid cell, sizes its thumbnail as a square of thumbSize, and handles taps and
         * long presses.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View v) {
				// The adapter position is passed to the detail screen as index_position. That
				// screen is looked up by name, and if the class is missing the tap does nothing.
				int index = getAdapterPosition();
				try {
					Class<?> detailClass = Class.forName("com.renreria.tattoo.fonts.Gallery23403_Content");
					Intent detailIntent = new Intent(Gallery23403.this, detailClass);
					detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					detailIntent.putExtra("index_position", index);

					ActivityLauncher.launch(Gallery23403.this, detailIntent);
				} catch (ClassNotFoundException e) {
				}
			}

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, which onContextItemSelected reads back as
                // itemId; the group says which action was chosen.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
	}

	/**
	 * Shows the success toast only for a change this activity started. It then clears the flag, so
	 * wallpaper changes from elsewhere stay silent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		private WallpaperReceiver() {}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
