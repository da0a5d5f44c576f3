/*
 * Shows a grid of image thumbnails named in a string-array resource and read from the app's
 * assets, and lets a long press set one as wallpaper or share it. onCreate sizes square tiles from
 * the display and attaches a GalleryAdapter. Its ThumbnailHolder opens a detail activity on tap
 * and builds a context menu whose group id picks the action and whose item id carries the adapter
 * position. onContextItemSelected passes wallpaper requests through a storage-permission check and
 * keeps the position in pendingPosition, so onRequestPermissionsResult can resume. setAsWallpaper
 * copies the asset to a public file through exportPhoto and offers an attach-data chooser, or
 * writes the asset to WallpaperManager directly.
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

public class Gallery40035 extends AndromoActivity {

	private static NavigationHelper navigationHelper = new NavigationHelper();
	GalleryAdapter adapter;

	/**
	 * Set to 2 before any request; the rationale dialog's OK button reuses it, so it must match
	 * the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * -1 means unset; onCreate then fills it from the saved default mode.
	 */
	int styleIndex = -1;
	private int lastIndex = -1;
	/**
	 * Read once when the activity is constructed; it gates the wallpaper menu entry and every
	 * wallpaper branch below.
	 */
	private boolean canSetWallpaper = (!WallpaperSupport.isWallpaperDisabled());
	private boolean canShare = true;
	/**
	 * Raised only just before a direct WallpaperManager write, so the receiver can tell that
	 * change apart from others.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects the grid layout and the spacing decoration; 0 or any other value selects a
	 * vertical list.
	 */
	private int layoutType = 1;

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the
			// toast to writes started here, and clearing it allows one toast per write.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery40035_activity_title);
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
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		if (styleIndex == -1) {
			styleIndex = PreferenceReader.readDefaultMode(this);
		}

		setToolbarTitle(R.string.Gallery40035_activity_title);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Columns are rounded up so whole tiles fill the width. On 1080x1920, min(360,
			// 640)=360, 1080/360=3 columns, size 360. On 1000x1920, min(333, 640)=333, 1000/333=3,
			// and 3 < 3.003 gives 4 columns, so the size becomes 1000/4=250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize)
				columnCount += 1;
			// Recomputed after rounding so that columnCount tiles span the display width, up to
			// integer division.
			thumbnailSize = display.getWidth() / columnCount;
			this.recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			// Created after thumbnailSize is final, because each ThumbnailHolder reads it for its
			// layout params.
			adapter = new GalleryAdapter(this);

			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			recyclerView.setAdapter(adapter);
		}

		findViewById(R.id.contentAdLayout);
		AdHelper.init();
	}



	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}


	// Permission stuff

	private int pendingPosition;

	/**
	 * Only code 2, the wallpaper request, is handled here. A grant replays setAsWallpaper with the
	 * position stored before the request; a denial or an empty result does nothing.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingPosition);
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		// The item id is the adapter position set in onCreateContextMenu. The group id picks the
		// action: 1 is wallpaper, 3 is share, and 2 is consumed without action.
		int position = item.getItemId();

		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1: //wallpaper
					if (canSetWallpaper) {
						permissionRequestCode = 2;
						pendingPosition = position;
						// Write access is needed because exportPhoto copies the image into the
						// public Pictures directory before the chooser is shown.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// Should we show an explanation?
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								// OK requests the permission with permissionRequestCode and Cancel
								// drops it. Either way the answer arrives later in
								// onRequestPermissionsResult, not here.
								String message = getString(R.string.file_save_permission_request);
								// Show an explanation to the user asynchronously; after the user
								// sees the explanation, the permission is requested again.

								// Instantiate an AlertDialog.Builder with its constructor
								DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE: {
												ActivityCompat.requestPermissions(Gallery40035.this,
														new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
											}
											break;

											case DialogInterface.BUTTON_NEGATIVE:
												// User cancelled the dialog
												break;
										}
									}
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage(message);
								builder.setPositiveButton(android.R.string.ok, lis);
								builder.setNegativeButton(android.R.string.cancel, lis);

								// Get the AlertDialog from the builder
								AlertDialog alertDialog = builder.create();
								alertDialog.show();

							} else {
								// No explanation needed, we can request the permission.

								ActivityCompat.requestPermissions(this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										2);
							}
						} else {
							// Permission is already held, so the export runs at once with the
							// stored position.
							setAsWallpaper(pendingPosition);
						}

					}
					break;
				case 2:
					break;
				case 3: //share
					if (canShare) {
						Intent share = null;
						if (canShare) {
							// The stream URI is the asset path under the app's provider authority,
							// so the receiving app reads the image through that content URI, and
							// no copy is written to storage.
							share = new Intent(android.content.Intent.ACTION_SEND);
							share.setType("image/jpeg");
							String path = getPhotoPath(position);
							if (path != "") {
								share.putExtra(android.content.Intent.EXTRA_STREAM,
										Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + path));
								share = Intent.createChooser(share, getString(R.string.share_using));
							} else {
								share = null;
							}
						}
						// share stays null when the position maps to an empty entry, and then
						// nothing is launched.
						if (share != null)
							startActivity(share);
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



	// Wallpaper stuff

	private void setAsWallpaper(int index) {
		if (canSetWallpaper) {
			// With Gingerbread or later, or when WallpaperHelper asks for the chooser, the image
			// is exported and offered to other apps. Otherwise it is streamed straight into
			// WallpaperManager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {
				if (canSetWallpaper) {
					String path = getPhotoPath(index);
					if (path != "") {
						Uri uri = exportPhoto(index, canSetWallpaper);
						File file = new File(uri.getPath());

						String filePath = file.getAbsolutePath();
						// Looks for a media-store row whose DATA column equals the exported path.
						// A match yields a content URI with its id. An existing file with no row
						// gets a new row inserted. If the file is missing, the URI is null and
						// nothing is launched.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						} else {
							uri = null;
						}
						// Closed after both lookup outcomes, because the cursor is open whether or
						// not a row was found.
						if (cursor != null) {
							cursor.close();
						}
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let the chosen app open the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent,
									getString(R.string.set_as_chooser_title));

							// NEW_TASK starts the chooser in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException anfe) {
								// No app handles ATTACH_DATA. WallpaperHelper's fallback is
								// preferred when it has one; otherwise the asset is written to
								// WallpaperManager directly.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(Gallery40035.this);
								} else {
									try {
										if (path != "") {
											try {
												// Raised before setStream so that the
												// wallpaper-changed broadcast it causes shows the
												// success toast. It is lowered again on IOException
												// so a later unrelated change stays silent.
												wallpaperSetPending = true;
												InputStream in = getResources().getAssets().open(path);
												WallpaperManager wm = WallpaperManager.getInstance(this);
												try {
													wm.setStream(in);
												} finally {
													// The finally block closes the asset stream even
													// when setStream throws.
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException e) {
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex) {
									}
								}
							}
						}
					}
				}
			} else {

				// On this path no file is exported, so storage permission plays no part; the asset
				// stream goes straight to WallpaperManager.
				if (canSetWallpaper) {
					// Wallpaper import not supported - just try generic wallpaper setting
					String path = getPhotoPath(index);
					if (path != "") {
						try {
							wallpaperSetPending = true;
							InputStream in = getResources().getAssets().open(path);
							WallpaperManager wm = WallpaperManager.getInstance(this);
							try {
								wm.setStream(in);
							} finally {
								in.close();
							}
							getActivityTitleForAnalytics();
						} catch (IOException e) {
							wallpaperSetPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
	   }
	}

	private Uri exportPhoto(int index, boolean set_as) {
		Uri uri = null;
		String path = getPhotoPath(index);
		if (path != "") {
			uri = Uri.parse(path);
			if (uri != null) {
				File dstFile = null;
				// The relative asset path parses as a URI whose last segment is the asset's file
				// name.
				String srcPath = uri.getLastPathSegment();
				String fileExt = srcPath.substring(srcPath.lastIndexOf("."));
				String fileName;
				if (set_as) {
					if (srcPath != null && !"".equals(srcPath)) {
						fileName = "wallpaper";
						fileExt = srcPath.substring(srcPath.lastIndexOf("."));
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else {
					if (srcPath != null && !"".equals(srcPath)) {
						fileName = srcPath;
						fileExt = srcPath.substring(srcPath.lastIndexOf("."));
					} else {
						fileName = "image";
						fileExt = ".jpg";
					}
				}
				String destPath;
				File picsDir;
				// From Froyo on, the public Pictures directory comes from the platform. Earlier
				// builds assemble the same path from the external-storage root. Both end in the
				// same subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picsDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), java.io.File.separator + "Tattoo Fonts");
				} else {
					picsDir = new File(android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + "Tattoo Fonts");
				}

				// The subfolder is created on the first export.
				if (!picsDir.exists()) {
					picsDir.mkdirs();
				}

				destPath = picsDir.getAbsolutePath();
				if (destPath != null) {
					destPath = uniqueFileUri(destPath, fileName, fileExt);
				}

				if (destPath != null) {
					uri = Uri.parse(destPath);
					if (uri != null) {
						dstFile = new File(uri.getPath());
					}
				} else {
					uri = null;
				}
				if (dstFile != null) {
					try {
						// openFd only succeeds for assets stored uncompressed in the APK. A failure
						// drops the partial copy and is told, and the URI is still returned.
						copyAsset(getResources().getAssets().openFd(path), dstFile);
						// Tell the media scanner about the new file
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						// The scan lets gallery apps and the media-store lookup in setAsWallpaper
						// find the new file.
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// On failure the partial file is removed, and the URI is still returned to
						// the caller.
						dstFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}


	/**
	 * Maps a position to an asset path, or to an empty string when that array entry is blank. The
	 * index must be within the array. Its array is indexed by the same positions as the adapter's
	 * thumbnail array.
	 */
	private String getPhotoPath(int index) {
		String path = "";
		String[] photo_files = getResources().getStringArray(R.array.Gallery40035_photo_files);
		if (!"".equals(photo_files[index])) {
			path = "Gallery40035/gallery_271988_182190_40035/" + photo_files[index];
		}
		return path;
	}

	private static String uniqueFileUri(String path, String fileName, String fileExt) {
		String name = fileName + fileExt;
		File f = new File(path, name);
		int counter = 0;
		while (f.exists()) {
			counter++;
			name = fileName + counter + fileExt;
			f = new File(path, name);
		}
		path += File.separator + name;
		return "file://" + path;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. Errors are logged and rethrown, so exportPhoto
	 * can delete the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dstFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				// Closing the buffered output flushes the last chunk, so an error here is also
				// rethrown, not swallowed.
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Item count comes from the thumbnail-index array. Each row is a square tile whose menu and
	 * tap handlers read the outer activity's state.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		int photoArrayId = R.array.Gallery40035_photo_index_files;
		Resources resources = getResources();
		/**
		 * Read in a field initializer, from the enclosing activity's resources, when the adapter
		 * is constructed.
		 */
		String[] photoFiles = resources.getStringArray(photoArrayId);

		public GalleryAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public ThumbnailHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The context menu is attached only when at least one of its two actions can
				// appear.
				if (canSetWallpaper || canShare) {
					view.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every tile is forced to the square size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			public final void onClick(View v) {
				// The tapped position is passed as the "index_position" extra.
				int position = getAdapterPosition();
				String contentActivityName = "com.renreria.tattoo.fonts.Gallery40035_Content";
				try {
					// The detail activity is looked up by name, and the tap is ignored if that
					// class cannot be loaded.
					Class<?> contentActivityClass =
							Class.forName(contentActivityName);
					Intent startIntent = new Intent(Gallery40035.this, contentActivityClass);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startIntent.putExtra("index_position", position);

					ActivityLauncher.launch(Gallery40035.this, startIntent);

				} catch (ClassNotFoundException ex) {
				}
			}


			/** implement the android:onCreateContextMenuListener callback for ALL registered views **/
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the item id, and group ids 1 and 3 match the cases in
				// onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);

				if (canShare)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}



		}




		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new GalleryAdapter.ThumbnailHolder(view);
		}

		// Bind data to the view
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder ithumb = (ThumbnailHolder) holder;
			if (ithumb != null && ithumb.thumbnail != null) {
				// Built from the thumbnail-index array under the same asset folder that
				// getPhotoPath uses for the full images.
				String filePath = "Gallery40035/gallery_271988_182190_40035/" + photoFiles[position];
				ImageRequest imageRequest = new ImageRequest(ithumb.thumbnail, filePath);
				// The tag records which path the view is waiting for. A drawable returned at once
				// is shown and the tag cleared. Otherwise the tag stays, and the ImageRequest
				// holding the view and path is left with the cache.
				ithumb.thumbnail.setTag(filePath);
				BitmapDrawable bd = imageCache.getDrawable(filePath, imageRequest);
				if (bd != null) {
					ithumb.thumbnail.setImageDrawable(bd);
					ithumb.thumbnail.setTag(null);
				}
			}
		}


	}
}
