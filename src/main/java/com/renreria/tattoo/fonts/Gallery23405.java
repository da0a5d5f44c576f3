/*
 * Shows bundled image assets as a grid of square thumbnails. A tap opens a detail screen, and a
 * long press offers two actions: set as wallpaper and share. onCreate sizes the thumbnails and
 * builds PhotoAdapter. Its view holders add context-menu items with group 1 (wallpaper) or 3
 * (share), and the item id is the adapter position; onContextItemSelected dispatches on that
 * group. The wallpaper route may wait for a storage permission, keeping the index in
 * selectedItemId, before applyPhotoAsWallpaper either streams the asset to WallpaperManager or
 * exports a copy and opens a "Set as" chooser. wallpaperPending is shared by those paths and
 * WallpaperReceiver, which reports success once per pending set.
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
import android.provider.BaseColumns;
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

/**
 * Extends AndromoActivity and overrides its hooks for layout, toolbar, navigation and analytics
 * labels.
 */
public class Gallery23405 extends AndromoActivity {
	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * -1 means the default mode has not been read yet; onCreate fills it from PreferenceReader
	 * when still -1.
	 */
	int settingsValue = -1;
	/**
	 * Set to 2 before the permission request, so a request made from the rationale dialog lands in
	 * case 2 of onRequestPermissionsResult.
	 */
	int requestCode;
	/**
	 * Photo index chosen for the wallpaper action, kept across the asynchronous permission request
	 * so the result callback can apply the same photo.
	 */
	private int selectedItemId;
	private int selectedIndex = -1;

	/**
	 * Object responsible for handling navigation.
	 */
	private static NavigationHelper navigationHelper = new NavigationHelper();

	/**
	 * A value indicating whether this device can set the system wallpaper.
	 */
	private boolean canSetWallpaper = !WallpaperSupport.isWallpaperDisabled();

	/**
	 * Gates both the share menu entry and its handling in onContextItemSelected.
	 */
	private boolean canShare = true;

	/**
	 * A value indicating whether this activity has started setting the wallpaper and is waiting for the system's
	 * wallpaper change broadcast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * A receiver, used for handling the system's wallpaper change broadcast intent.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Pixel side of each square thumbnail, computed in onCreate and applied by PhotoViewHolder.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
	 */
	private int layoutType = 1;

	/**
	 * Copies a photo to the "Tattoo Fonts" folder in the user's "Pictures" directory, asks the media scanner to scan it
	 * and returns the file Uri.
	 * 
	 * @param index The index of the photo.
	 * @param setAsWallpaper Export as a wallpaper (the file is then named "wallpaper").
	 * @return The Uri of the copied image.
	 */
	private Uri exportPhoto(final int index, final boolean setAsWallpaper) {
		// Stays null when the asset entry is empty or the target path cannot be built, and the
		// caller receives that null.
		Uri newImage = null;
		final String path = getPhotoPath(index);
		if (!path.equals("")) {
			final Uri oldImage = Uri.parse(path);

			if (oldImage != null) {
				String extension;
				// The extension is taken from the last dot, so "rose.png" gives ".png".
				String fileName = oldImage.getLastPathSegment();
				extension = fileName.substring(fileName.lastIndexOf("."));
				// For wallpaper the base name is replaced and the extension kept: "rose.png" is
				// saved as "wallpaper.png", or "wallpaper1.png" if that file exists.
				if (setAsWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				File targetDirectory = null;

				// Both branches resolve to a "Tattoo Fonts" folder inside the Pictures directory;
				// before API 8 the path is built from the storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
							+ "Tattoo Fonts");
				} else {
					targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
							+ "Tattoo Fonts");
				}

				// Creates the folder and any missing parents on the first export.
				if (!targetDirectory.exists())
					targetDirectory.mkdirs();

				String targetDirectoryPath = targetDirectory.getAbsolutePath();
				if (targetDirectoryPath != null)
					targetDirectoryPath = uniqueFileUri(targetDirectoryPath, fileName, extension);

				if (targetDirectoryPath != null) {
					newImage = Uri.parse(targetDirectoryPath);
					if (newImage != null) {
						targetDirectory = new File(newImage.getPath());
					} else {
						targetDirectory = null;
					}
				} else {
					targetDirectory = null;
					newImage = null;
				}

				if (targetDirectory != null)
					try {
						copyStream(getResources().getAssets().openFd(path), targetDirectory);
						// Asking the media scanner to scan the new file lets it enter the
						// MediaStore, which applyPhotoAsWallpaper queries next.
						sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newImage));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is dropped, so it is neither registered nor offered.
						targetDirectory.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
			}
		}

		return newImage;
	}

	/**
	 * Maps an index into the photo_files array to an asset path under the gallery folder; an empty
	 * entry yields "", which every caller treats as "no photo".
	 */
	private String getPhotoPath(final int index) {
		final String[] files = getResources().getStringArray(R.array.Gallery23405_photo_files);
		final String fileName = files[index];
		String path = "";
		if (!"".equals(fileName)) {
			path = "Gallery23405/gallery_271988_182190_23405/" + fileName;
		}
		return path;
	}

	/**
	 * Returns a file Uri, without overwriting an existing file.
	 * 
	 * @param directory The directory where the file should be saved.
	 * @param filename The desired filename.
	 * @param extension The extension of the file, including the leading period.
	 * @return The file URI.
	 */
	private static String uniqueFileUri(final String directory, final String filename, final String extension) {
		// Starts with the plain name and appends a counter until no file matches: if
		// "wallpaper.jpg" exists it tries "wallpaper1.jpg", then "wallpaper2.jpg", and so on.
		String newFilename = filename + extension;

		File file = new File(directory, newFilename);
		int counter = 0;

		while (file.exists()) {
			counter++;
			newFilename = filename + counter + extension;
			file = new File(directory, newFilename);
		}

		return "file://" + directory + File.separator + newFilename;
	}

	/**
	 * Copies the bytes of an asset to a file.
	 * 
	 * @param sourceFd The asset to copy.
	 * @param targetFile The file to write to.
	 * @throws IOException If reading, writing or closing fails.
	 */
	private static void copyStream(final AssetFileDescriptor sourceFd, final File targetFile) throws IOException {
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			final byte[] buffer = new byte[8192];
			istream = new BufferedInputStream(sourceFd.createInputStream());
			ostream = new BufferedOutputStream(new FileOutputStream(targetFile));
			// read returns -1 at end of stream; only the bytes actually read are written, because
			// the last chunk is usually shorter than 8192.
			for (int length = 0; (length = istream.read(buffer)) != -1;) {
				ostream.write(buffer, 0, length);
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			// Closing the buffered output flushes its remaining bytes to the file, so a failure
			// here is rethrown like a copy error.
			try {
				if (istream != null)
					istream.close();
				if (ostream != null)
					ostream.close();
			} catch (final IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Called when an item in the context menu has been clicked.
	 * 
	 * @param item The item that was clicked.
	 * @return true if the item was handled, false otherwise.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Starts true, so groups 1 to 3 count as handled even when their flag blocks any action.
		boolean handled = true;
		// The item id carries the adapter position set in onCreateContextMenu.
		int entryIndex = item.getItemId();

		// -1 is the position reported for a holder that is no longer bound; such items go to the
		// superclass.
		if (entryIndex != -1)
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						// 2 is the request code that onRequestPermissionsResult handles by
						// applying selectedItemId.
						requestCode = 2;
						selectedItemId = entryIndex;
						// Write access is requested because the "Set as" route writes a copy into
						// the Pictures folder.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

							// When an explanation is due, the request is made only from the
							// dialog's OK button; Cancel dismisses it and nothing else happens.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(final DialogInterface di, final int i) {
										switch (i) {
											case DialogInterface.BUTTON_POSITIVE: {
												ActivityCompat.requestPermissions(Gallery23405.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
											}
										}
									}
								};
								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder = builder.setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler);
								builder.create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}

						} else {

							// Permission already held, so the wallpaper is applied at once.
							applyPhotoAsWallpaper(selectedItemId);

						}
					}
					break;

				// Group 2 is accepted as handled with no action.
				case 2:
					break;

				case 3:
					if (canShare) {
						if (canShare) {
							Intent shareIntent = null;
							// IMAGE
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");

							// IMAGE
							String path = getPhotoPath(entryIndex);
							if (!path.equals("")) {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + path));
							} else {
								shareIntent = null;
							}

							if (shareIntent != null) {
								// Wrapping in a chooser lets the user pick the receiving app each
								// time.
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							}

							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
					}
					break;

				// Groups other than 1 to 3 are passed to the superclass.
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so wallpaper broadcasts are heard for the
		// activity's whole lifetime, including while another app sets the wallpaper.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (settingsValue == -1)
			settingsValue = PreferenceReader.readDefaultMode(this);
		setToolbarTitle(R.string.Gallery23405_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

			// Thumbnails are about a third of the shorter screen side, fitted to a whole number of columns
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			
			// Example for a 1000x1600 screen: min(333, 533) = 333, and 1000 / 333 = 3 columns.
			columnCount = display.getWidth() / thumbnailSize;

			// Rounds the column count up when the division leaves a remainder: 3 < 1000 / 333.0 ≈
			// 3.003, so 4 columns.
			if (columnCount < (double) display.getWidth() / thumbnailSize)
				columnCount++;

			// The final size fills the width: 1000 / 4 = 250 pixels per thumbnail.
			thumbnailSize = display.getWidth() / columnCount;
			
			
			// Tells RecyclerView that adapter changes do not alter its own size.
			recyclerView.setHasFixedSize(true);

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
			

			adapter = new PhotoAdapter(this);
			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			recyclerView.setAdapter(adapter);

		}

		findViewById(R.id.contentAdLayout);
		
		AdHelper.init();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when the activity has been destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate; leaving it registered past onDestroy would leak
		// the receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			// Code 2 is the wallpaper permission request from onContextItemSelected.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// Applies the photo stored in selectedItemId before the request was made.
					applyPhotoAsWallpaper(selectedItemId);

				}
				break;
			}

			default:
				// Other request codes go to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Applies a photo as wallpaper.
	 * 
	 * @param photoIndex The index of the photo to be used as wallpaper.
	 */
	private void applyPhotoAsWallpaper(final int photoIndex) {
		// Checked here as well, so the method does nothing on devices where wallpaper changes are
		// disabled.
		if (canSetWallpaper) {
			// Older devices: set the wallpaper directly from the asset
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
				String path = getPhotoPath(photoIndex);
				if (!path.equals(""))
					try {
						// Set before setStream so the system's wallpaper change broadcast triggers
						// the success toast in WallpaperReceiver.
						wallpaperPending = true;

						final InputStream is = getResources().getAssets().open(path);
						final WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							wm.setStream(is);
						} finally {
							// The asset stream is closed in finally even when setStream throws.
							is.close();
						}

						getActivityTitleForAnalytics();
					} catch (final IOException e) {
						// Cleared on failure so a later unrelated wallpaper change does not show a
						// success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
			} else if (canSetWallpaper) {
				// Send the user to the "Set as" screen

				Uri targetFileUri = null;

				String path = getPhotoPath(photoIndex);
				if (!path.equals("")) {
					// canSetWallpaper is true here, so the exported copy is named "wallpaper" plus
					// the asset's extension.
					targetFileUri = exportPhoto(photoIndex, canSetWallpaper);
					final File targetFile = new File(targetFileUri.getPath());
					// The absolute path is what the MediaStore DATA column is matched against.
					final String targetFilePath = targetFile.getAbsolutePath();
					Uri contentUri = null;

					// Look up the content URI of the exported image file in the MediaStore
					Cursor originalCursor = getContentResolver()
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA
									+ "=? ", new String[] { targetFilePath }, null);
					if (originalCursor != null && originalCursor.moveToFirst()) {
						// The image file is already in the MediaStore
						int id = originalCursor.getInt(originalCursor.getColumnIndex(MediaStore.MediaColumns._ID));

						// An existing row gives a URI such as EXTERNAL_CONTENT_URI/57 for _ID 57.
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (targetFile.exists()) {
						// The image file doesn't exist in the MediaStore; insert it.
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DATA, targetFilePath);

						// When the scan has not yet indexed the file, a row holding only its path
						// is inserted to obtain a content URI.
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed on both the found and the inserted branch.
					if (originalCursor != null) {
						originalCursor.close();
					}

					if (contentUri != null) {
						// Send the user this content URI and let Android sort out the rest
						Intent intent = new Intent("android.intent.action.ATTACH_DATA");
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// The chooser is launched as a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();
						try {
							startActivity(intent);
						} catch (final ActivityNotFoundException e) {
							// When no app can take the image, WallpaperHelper's fallback is shown
							// if it offers one; otherwise the asset is streamed to
							// WallpaperManager as on older devices.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								// No "Set as" screen available: set the wallpaper directly
								try {
									if (!path.equals(""))
										try {
											// Same pending-flag handling as the older-device
											// branch, so the receiver can confirm success.
											wallpaperPending = true;

											final InputStream is = getResources().getAssets().open(path);
											final WallpaperManager wm = WallpaperManager.getInstance(this);
											try {
												wm.setStream(is);
											} finally {
												is.close();
											}

											getActivityTitleForAnalytics();
										} catch (final IOException ex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
								} catch (final NullPointerException ex) {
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
		// Reports the screen's title string as its analytics title.
		return getString(R.string.Gallery23405_activity_title);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		// Fixed type label used for analytics.
		return "Photo Index";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activities are listed in the activity_000_classes string array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isParentReachable() {
		// Asks the navigation helper, with the "material" style, whether a parent screen can be
		// reached.
		return navigationHelper.isParentReachable(this, "material");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
	 * Sets the content view.
	 */
	@Override
	protected void setContentView() {
		// This layout must contain R.id.recycler; otherwise onCreate skips all grid setup.
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * A receiver for receiving the result of a change in the system's wallpaper.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Only a change started by this activity shows the toast; the flag is then cleared, so
			// each set gets one toast and other changes are ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * An adapter specifically designed for displaying a "content index" of photos.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * Binds one grid cell: a tap opens the detail screen and a long press builds the context
		 * menu.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);

				// The context menu is attached only when at least one of its actions is available.
				if (canSetWallpaper || canShare)
					itemView.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Gives every thumbnail the square size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View view) {
				int position = getAdapterPosition();
				try {
					// The detail activity is resolved by name at run time; if that class cannot be
					// loaded, the tap does nothing.
					final Class<?> detailLauncher = Class.forName("com.renreria.tattoo.fonts." + "Gallery23405" + "_Content");

					final Intent intent = new Intent(Gallery23405.this, detailLauncher);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail screen receives the tapped position under "index_position".
					intent.putExtra("index_position", position);
					ActivityLauncher.launch(Gallery23405.this, intent);
				} catch (final ClassNotFoundException ex) {
				}
			}

			@Override
			public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id, and groups 1 and 3 match the cases in
				// onContextItemSelected.
				final int entryIndex = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, entryIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, entryIndex, 0, R.string.photo_context_menu_share);
				}
			}
		}

		/**
		 * Thumbnails come from the photo_index_files array, while wallpaper and share read
		 * photo_files through getPhotoPath; both are indexed by the same adapter position.
		 */
		int photoFilesResId = R.array.Gallery23405_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(photoFilesResId);
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		private Context context;

		/**
		 * Constructor.
		 * 
		 * @param context The context.
		 */
		@SuppressWarnings("unused")
		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final int getItemCount() {
			// One cell per entry in photo_index_files.
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if (photoHolder != null && photoHolder.thumbnail != null) {
				final String assetName = "Gallery23405/gallery_271988_182190_23405/" + photoFiles[position];
				final ImageRequest request = new ImageRequest(photoHolder.thumbnail, assetName);

				// The tag records which asset this view is waiting for; it is cleared once the
				// cache returns a drawable right away.
				photoHolder.thumbnail.setTag(assetName);

				BitmapDrawable bmd = null;

				// The request pairs the view with its asset name for the cache; when the lookup
				// returns null, nothing is set on the view here.
				bmd = imageCache.getDrawable(assetName, request);

				if (bmd != null) {

					photoHolder.thumbnail.setImageDrawable(bmd);
					photoHolder.thumbnail.setTag(null);

				}

			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated without attaching to the parent, since RecyclerView attaches the view
			// itself.
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(view);
		}
	}
}
