/*
 * Shows a grid of bundled photo thumbnails whose asset paths come from string-array resources,
 * opens a detail screen when one is tapped, and offers a long-press menu to set the photo as
 * wallpaper or share it. Setting a wallpaper first checks the external-storage write permission
 * and keeps the chosen position in selectedItemId, so onRequestPermissionsResult can finish the
 * job once the permission is granted. The wallpaper route copies the asset into a public pictures
 * folder through exportPhoto, resolves or inserts a media-store row for that file and offers an
 * attach-data chooser, with a direct WallpaperManager write used when no chooser route is taken. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast for
 * wallpaper changes made while wallpaperPending is set.
 */
package com.renreria.tattoo.fonts;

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

public class Gallery23404 extends AndromoActivity {
	/**
	 * Static, so every instance of this screen shares one helper; it is only consulted by
	 * isParentReachable.
	 */
	private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();
	PhotoGridAdapter adapter;
	/**
	 * Request code used by the rationale dialog's OK button; set to 2 just before the dialog so it
	 * matches case 2 in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position of the photo picked from the context menu, kept across the asynchronous
	 * permission request so the result callback acts on the same photo.
	 */
	private int selectedItemId;
	/**
	 * -1 means not yet set; onCreate then fills it from the default-mode preference.
	 */
	int savedPosition = -1;
	private int lastPosition = -1;
	/**
	 * Evaluated once, when the activity object is constructed; it gates both the context-menu
	 * entry and setAsWallpaper.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();
	private boolean canShare = true;
	/**
	 * Set to true only just before a direct WallpaperManager write, so the receiver reports only
	 * changes this screen started; cleared on failure or by the receiver.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Thumbnail edge in pixels and grid column count, both computed in onCreate before the adapter
	 * creates any holder.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing; 0 or any other value gives a single-column linear list.
	 */
	private int layoutType = 1;

	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes made through the chooser, or by other apps, arrive here with the
			// flag clear and are ignored.
			if (Gallery23404.this.wallpaperPending) {
				Toast.makeText(context,
								R.string.wallpaper_set_successfully,
								Toast.LENGTH_LONG).show();
				// Cleared so a later, unrelated wallpaper change does not repeat the toast.
				Gallery23404.this.wallpaperPending = false;
				return;
			}
		}
	}

	private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
		Uri uri;
		File file = null;
		String photoPath = getPhotoPath(photoIndex);
		if (photoPath == "") {
			return null;
		}
		uri = Uri.parse(photoPath);
		if (uri == null) {
			return null;
		}
		String fileName = uri.getLastPathSegment();
		// The extension keeps its dot: for an entry named rose.png this yields ".png".
		String extension = fileName.substring(fileName.lastIndexOf("."));
		// For wallpapers the base name becomes "wallpaper" with the original extension, so
		// repeated exports produce wallpaper.png, wallpaper1.png and so on.
		if (forWallpaper) {
			if (fileName != null && !"".equals(fileName)) {
				extension = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			} else {
				extension = ".jpg";
				fileName = "wallpaper";
			}
		} else if (fileName == null || "".equals(fileName)) {
			fileName = "image";
			extension = ".jpg";
		}
		// getExternalStoragePublicDirectory only exists from Froyo on, so older devices get the
		// same Pictures subfolder built by hand under the storage root.
		File dir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?
				new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts") :
				new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
		// The mkdirs result is not checked; if the folder cannot be created, opening the output
		// file throws and the catch below handles it.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String directory = dir.getAbsolutePath();
		String newFileUri = null;
		if (directory != null) {
			newFileUri = uniqueFileName(directory, fileName, extension);
		}
		if (newFileUri != null) {
			uri = Uri.parse(newFileUri);
			if (uri != null) {
				file = new File(uri.getPath());
			}
		} else {
			uri = null;
		}
		if (file != null) {
			try {
				// openFd works only for assets stored uncompressed in the package; for others it
				// throws an IOException, which is handled below.
				AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
				copyAssetToFile(afd, file);
				// The scanner broadcast asks the system to add the new file to the media store so
				// other apps and the later media query can see it.
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is dropped, so it is neither registered nor offered.
				file.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		return uri;
	}

	/**
	 * Maps a position to an asset path by joining a fixed asset folder with that entry of the
	 * photo_files array; an empty entry yields "", which callers treat as having no photo. The
	 * adapter reads a different array with the same position, so both arrays must list the photos
	 * in the same order, and position must lie within the array.
	 */
	private String getPhotoPath(int position) {
		String photoPath = "";
		String[] imageFiles = getResources().getStringArray(R.array.Gallery23404_photo_files);
		if (!"".equals(imageFiles[position])) {
			photoPath = new File("Gallery23404", "gallery_271988_182190_23404").getPath()
					+ "/" + imageFiles[position];
		}
		return photoPath;
	}

	// Appends a counter to the name until no file with that name exists in the directory.
	private static String uniqueFileName(String directory, String baseName, String extension) {
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		int counter = 0;
		while (file.exists()) {
			counter++;
			fileName = baseName + counter + extension;
			file = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Streams the descriptor's contents into file in 8 KB chunks; errors are logged and rethrown
	 * so exportPhoto can delete the partial copy and show its toast.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			byte[] buffer = new byte[8192];
			input = new BufferedInputStream(descriptor.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(file));
			int read;
			// read returns -1 at end of stream, and only the bytes actually read are written, so
			// the last short chunk is not padded.
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					// Closing the buffered output flushes its remaining bytes, so an error at this
					// point also means an incomplete file and is rethrown.
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * On Gingerbread and later, or when WallpaperHelper asks for the chooser, exports the photo,
	 * finds or creates its media-store entry and launches an attach-data chooser; otherwise it
	 * writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int position) {
		InputStream bitmapStream;
		if (this.canSetWallpaper) {
			String photoPath;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {
				if (this.canSetWallpaper) {
					photoPath = getPhotoPath(position);
					if (photoPath != "") {
						Uri sharedFile = exportPhoto(position, this.canSetWallpaper);
						File file = new File(sharedFile.getPath());
						String filePath = file.getAbsolutePath();
						// Looks for an existing media-store row whose _data column equals the
						// exported path; if one is found, its id is turned into a content URI.
						Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
						// No row yet, for example because the scan has not finished: one is
						// inserted for the file if it exists, and if the copy failed nothing is
						// offered.
						if (c == null || !c.moveToFirst()) {
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put("_data", filePath);
								sharedFile = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
							} else {
								sharedFile = null;
							}
						} else {
							int id = c.getInt(c.getColumnIndex("_id"));
							sharedFile = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						if (c != null) {
							c.close();
						}
						if (sharedFile != null) {
							try {
								Intent intent = new Intent("android.intent.action.ATTACH_DATA");
								intent.setDataAndType(sharedFile, "image/*");
								intent.putExtra("mimeType", "image/*");
								// The grant flags let the app picked in the chooser open the
								// content URI.
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								Intent chooserIntent = Intent.createChooser(intent,
										getString(R.string.set_as_chooser_title));
								chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getActivityTitleForAnalytics();
								startActivity(chooserIntent);
								return;
							} catch (ActivityNotFoundException e) {
								// When no activity can handle the chooser, either the helper's
								// fallback is shown or the asset is written directly as the
								// wallpaper.
								if (WallpaperHelper.hasFallback())
									WallpaperHelper.showFallback(this);
								else {
									try {
										if (photoPath != "") {
											try {
												// The flag is raised before setStream so the
												// WALLPAPER_CHANGED broadcast that follows produces
												// the success toast.
												this.wallpaperPending = true;
												bitmapStream = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(this).setStream(bitmapStream);
												} finally {
													// Closed in finally so the asset stream is released
													// whether setStream succeeds or throws.
													bitmapStream.close();
												}
												getActivityTitleForAnalytics();
												return;
											} catch (IOException ioe) {
												this.wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										} else {
											return;
										}
									} catch (NullPointerException e2) {
									}
								}
							}
						}
					}
				} else {
					return;
				}
			} else {
				// Older devices without chooser support go straight to a direct write, using the
				// same pending-flag handling.
				photoPath = getPhotoPath(position);
				if (photoPath != "") {
					try {
						this.wallpaperPending = true;
						bitmapStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(bitmapStream);
						} finally {
							bitmapStream.close();
						}
						getActivityTitleForAnalytics();
						return;
					} catch (IOException ioe2) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery23404_activity_title);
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
		return helper.isParentReachable(this, "material");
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
		final int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
		case 1:
			if (this.canSetWallpaper) {
				// Code 2 must match case 2 in onRequestPermissionsResult, which resumes the
				// wallpaper action.
				this.permissionRequestCode = 2;
				this.selectedItemId = itemId;
				if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
					// When a rationale is due, OK in the dialog requests the permission and Cancel
					// just closes it, leaving the wallpaper unset.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE: {
										ActivityCompat.requestPermissions(Gallery23404.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery23404.this.permissionRequestCode);
										return;
									}
									default: {
										return;
									}
								}
							}
						};
						new AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
						break;
					}
					ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
					break;
				}
				// Permission already held, so the wallpaper is set at once.
				setAsWallpaper(this.selectedItemId);
				break;
			}
			break;
		case 2:
			break;
		case 3:
			if (this.canShare) {
				Intent shareIntent = null;
				if (this.canShare) {
					shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("image/jpeg");
					String photoPath = getPhotoPath(itemId);
					if (photoPath != "") {
						// The asset is referenced through a content URI rather than exported to
						// storage; the MIME type stays image/jpeg whatever the file's extension.
						shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + photoPath));
						shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
					} else
						shareIntent = null;
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
					break;
				}
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Groups 1, 2 and 3 report the item as handled, even when no action was taken.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter wFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(this.wallpaperReceiver, wFilter);
		if (this.savedPosition == -1)
			this.savedPosition = PreferenceReader.readDefaultMode(this);
		setToolbarTitle(R.string.Gallery23404_activity_title);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (this.recyclerView != null) {
			Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
			// Example: a 1000x1920 screen gives min(333, 640) = 333; 1000/333 is 3 but 1000/333.0
			// is about 3.003, so columns become 4 and thumbnails 1000/4 = 250. A 1080-wide screen
			// divides exactly: 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / thumbnailSize) {
				columnCount++;
			}
			// Recomputed from the final column count so the columns span the screen width, apart
			// from the integer remainder.
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (this.layoutType) {
				case 0:
					this.layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					this.layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					this.layoutManager = new LinearLayoutManager(this);
			}
			this.recyclerView.setLayoutManager(this.layoutManager);
			adapter = new PhotoGridAdapter(this);
			if (this.layoutType == 1) {
				// Spacing is added only in grid mode.
				this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			this.recyclerView.setAdapter(adapter);
		}
		findViewById(R.id.contentAdLayout);
		AdHelper.init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws, so this relies on the
		// registration in onCreate.
		unregisterReceiver(this.wallpaperReceiver);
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
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(this.selectedItemId);
					return;
				}
				return;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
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
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Reads the photo_index_files array once at construction; its length is the item count, and
	 * each entry is joined with the same asset folder that getPhotoPath uses.
	 */
	public final class PhotoGridAdapter extends RecyclerView.Adapter {
		private ImageCache imageLoader = null;
		int photoIndexArrayId = R.array.Gallery23404_photo_index_files;
		Resources resources = Gallery23404.this.getResources();
		String[] photoFiles = this.resources.getStringArray(this.photoIndexArrayId);
		private Context context;
		private final LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String assetFileName = new File("Gallery23404", "gallery_271988_182190_23404")
						.getPath() + "/" + photoFiles[position];
				ImageRequest imageRequest = new ImageRequest(thumbnailHolder.thumbnail, assetFileName);
				thumbnailHolder.thumbnail.setTag(assetFileName);
				BitmapDrawable cachedImage = this.imageLoader.getDrawable(assetFileName, imageRequest);
				if (cachedImage != null) {
					thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(itemView);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			/**
			 * The context-menu listener is attached only when at least one menu action is
			 * possible, and each thumbnail is sized to the square edge computed in onCreate.
			 */
			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				if (Gallery23404.this.canSetWallpaper || Gallery23404.this.canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}
				this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (this.thumbnail != null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					this.thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();
				try {
					Class<?> contentActivityClass = Class.forName("com.renreria.tattoo.fonts.Gallery23404_Content");
					Intent contentIntent = new Intent(Gallery23404.this, contentActivityClass);
					contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					contentIntent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery23404.this, contentIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
