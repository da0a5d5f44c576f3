/*
 * Shows a swipeable pager of gallery photos read from app assets, with a caption toggle, sharing
 * and "set as wallpaper" actions. Three parallel string-array resources (file names, titles,
 * captions) feed PhotoPagerAdapter, which builds a PhotoViewerFragment per page and keeps weak
 * references to them so a caption toggle can reach every live page. The wallpaper path runs from a
 * menu item through a storage-permission check to setWallpaper, which copies the asset into the
 * public Pictures folder, finds or adds its MediaStore row and offers an "attach data" chooser,
 * writing the asset through WallpaperManager when no chooser target exists. A registered broadcast
 * receiver shows a success toast only while wallpaperPending is set, and the caption state
 * survives recreation under the "CaptionState" bundle key.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery23404_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Static, so one instance is shared by every activity of this class; only isParentReachable
	 * uses it.
	 */
	private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();

	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int pendingIndex = -1;

	/**
	 * Set to 2 before each request; onRequestPermissionsResult matches the literal 2, so the two
	 * values must stay equal.
	 */
	private int storagePermissionRequestCode;

	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" extra.
	 */
	private boolean useIntentIndex = true;	// indicates if the bundle index value should be honored	
	/**
	 * Read once when the activity is constructed; it gates the menu items, the context menu entry
	 * and setWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set just before this activity writes a wallpaper stream and cleared when the receiver fires
	 * or the write fails, so wallpaper changes made elsewhere raise no toast.
	 */
	private boolean wallpaperPending = false;
	
	//Options Menu Item| Current Captions State
	private boolean captionsVisible = captionsAvailable;

	/**
	 * Assigned in onCreate before the adapter is created, so every fragment receives the same
	 * cache.
	 */
	private ImageCache imageCache = null;
	
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent)
		{				
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}			
		}
	}
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter 
	{
		/**
		 * Maps page position to its fragment; weak references keep the map from holding destroyed
		 * fragments alive, and onOptionsItemSelected reads it to update off-screen pages.
		 */
		Map<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override						
		public Fragment getItem(int position) 
		{
			Fragment fragment = null;
			Resources res = getResources();
			if (res != null)
			{
				// The three arrays are indexed by the same position and getCount uses only the
				// files length, so titles and captions need at least as many entries as files.
				String[] files = res.getStringArray(R.array.Gallery23404_photo_files);			
				String[] titles = res.getStringArray(R.array.Gallery23404_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery23404_photo_captions);
				if (files != null && titles != null && captions != null)
				{
					// The asset path uses the same folder prefix as getPhotoPath, so the pager and
					// the share and wallpaper actions refer to the same file.
					fragment = PhotoViewerFragment.newInstance("Gallery23404/gallery_271988_182190_23404/" + files[position], titles[position], captions[position], captionsVisible, imageCache);
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery23404_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter hands back the fragment it already holds for the position
			// or builds one through getItem, so this also serves lookups from
			// updateFragmentCaptions.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) item;
				// Any earlier reference is cleared and replaced, so the entry always points at the
				// latest fragment for the position.
				final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null) oldRef.clear();
				fragmentRefs.put(position, new WeakReference<>(f));
			}
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry stays in the map with an emptied reference; readers treat a null get() the
			// same as no fragment.
			final WeakReference<Fragment> oldRef = fragmentRefs.get(position);
			if (oldRef != null) oldRef.clear();
		}
	}


	/**
	 * Make a unique, non-existing file name
	 * @param directory  Directory for user chosen image
	 * @param name base file name.
	 * @param ext file extension
	 * @return file URI string.
	 */
	private static String uniqueFileUri(String directory, String name, String ext)
	{
		// Example: with name "wallpaper" and ext ".jpg", if wallpaper.jpg and wallpaper1.jpg exist
		// the loop stops at wallpaper2.jpg.
		int i = 0;
		String file = name + ext;
		File newfile = new File(directory, file);
		while (newfile.exists())
		{
			i++;
			file = name + i + ext;
			newfile = new File(directory, file);
		}
		return "file://" + directory + File.separator + file;
	}

	private void checkStoragePermissionThenSet() {
		storagePermissionRequestCode = 2;
		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(Gallery23404_Content.this, permission) !=
				PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, the dialog comes first and only its OK button requests the
			// permission; Cancel ends the flow without setting a wallpaper.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery23404_Content.this, permission)) {
				final String description = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
													ActivityCompat.requestPermissions(Gallery23404_Content.this,
								new String[]{permission},
								storagePermissionRequestCode);
								break;
							default:
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(Gallery23404_Content.this)
					.setMessage(description)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create()
					.show();
			} else {
				ActivityCompat.requestPermissions(Gallery23404_Content.this,
					new String[]{permission},
					storagePermissionRequestCode);
			}
		} else {
			// permission was previously granted
			setWallpaper(pager.getCurrentItem());
		}
	}

	private void updateFragmentCaptions(int position, final boolean captionsVisible, final boolean animate) {
    	// onPageScrolled passes position + 1, which equals getCount on the last page, so
    	// out-of-range positions must be dropped here.
    	if (position < 0 || position >= adapter.getCount()) return;
		final PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
		if (f != null)
		{       
			f.setCaptionVisible(captionsVisible, animate);
		}
	}

	private static void copyStream(final AssetFileDescriptor afd, File dstFile) throws IOException
	{
		InputStream in = null;
		BufferedOutputStream writer = null;		

		try {
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			byte[] buffer = new byte[8192];

			in = new BufferedInputStream(afd.createInputStream());			
			writer = new BufferedOutputStream(new FileOutputStream(dstFile));
			
			int read;
			while ((read = in.read(buffer)) != -1) {
				writer.write(buffer, 0, read);
			}
		}
		catch (final IOException ioe) {
			ioe.printStackTrace();
			// Rethrown so copyImageToPictures can delete the partial file and show the failure
			// toast.
			throw ioe;
		}
		finally {
			// Closing the buffered writer flushes its last buffered bytes into the file.
			try {
				if (in != null) {
					in.close();
				}
				if (writer != null) {
					writer.close();
				}
			}
			catch (final IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}
	
	/**
	 * Builds a chooser intent for sharing the photo at the given position.
	 * 
	 * @return A share chooser intent, or null when sharing is not possible.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if (shareEnabled) {
			Intent sharingIntent = shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
			Uri uri = null;
			if (sharingIntent != null)
			{
				sharingIntent.setType("image/jpeg");
				final String photoAssetPath = getPhotoPath(position);
				// getPhotoPath returns the empty literal for a bad position or empty file name;
				// then no intent is produced and null is returned.
				if (photoAssetPath != "") {
					// A content URI with the app's asset provider authority and the asset path
					// appended lets the receiving app read the image without a file on storage.
					uri = Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" +
						photoAssetPath);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					sharingIntent = null;
				}
			}
			if (sharingIntent != null) {
				shareIntent = Intent.createChooser(sharingIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	private String getPhotoPath(int position) {
		String folder = "Gallery23404/gallery_271988_182190_23404";
		final String[] files = getResources().getStringArray(R.array.Gallery23404_photo_files);
		// Example: position 0 with files[0] = "rose.jpg" gives
		// "Gallery23404/gallery_271988_182190_23404/rose.jpg"; a negative or too-large position or
		// an empty entry gives "".
		return position >= 0 && position < files.length && !"".equals(files[position]) ?
			folder + "/" + files[position] : "";
	}

	@Override
	protected String getActivityTypeForAnalytics() {
			return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery23404_activity_title);
	}

	private void setWallpaper(int position) {		
    	if (wallpaperEnabled)
    	{
    		// On Gingerbread or later, or when WallpaperHelper asks for the chooser, the image
    		// goes to Pictures and a "set as" chooser; otherwise the asset is written straight to
    		// WallpaperManager.
    		if(WallpaperHelper.useSetAsChooser() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (wallpaperEnabled) {
					ContentResolver cr = getContentResolver();
					String asset = getPhotoPath(position);
					if(asset != "") {
						// copyImageToPictures returns the destination URI even when the copy
						// failed and the file was deleted, so src.exists() below decides whether a
						// row may be inserted.
						File src = new File(copyImageToPictures(position, wallpaperEnabled).getPath());
						Uri contentUri = null;
						String imageFilePath = src.getAbsolutePath();
						// Looks for an existing MediaStore row with the same file path; the media
						// scan started by the copy may not have finished yet, so a missing row is
						// inserted below instead.
						Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
							MediaStore.Images.Media.DATA + "=? ", new String[]{imageFilePath}, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							contentUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
						} else if (src.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imageFilePath);
							contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}
						// A null URI means no row was found and none could be added, and no
						// chooser is shown.
						if (contentUri != null) {
							Intent set = new Intent(Intent.ACTION_ATTACH_DATA);
							set.setDataAndType(contentUri, "image/*");
							set.putExtra("mimeType", "image/*");
							// The grant flags let the chosen app open the MediaStore URI; NEW_TASK
							// is added to the chooser itself.
							set.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(set, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException anfe) {
								// With no app to handle the chooser, WallpaperHelper's fallback is
								// used if it has one; otherwise the asset is written directly.
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.showFallback(Gallery23404_Content.this);
								} else {
									try {
										if(asset != "")
										{
											try {
												// Set before setStream so the wallpaper-changed
												// broadcast it causes shows the success toast; reset
												// if opening or writing the asset fails.
												wallpaperPending = true;
												InputStream in = getResources().getAssets().open(asset);
												WallpaperManager wpm = WallpaperManager.getInstance(this);
												try {
													wpm.setStream(in);
												} finally {
													in.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException ioe) {
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException npe) { 
									}
								}
							}
						}
					}
				}
			} else {
				// Direct path: the asset stream goes to WallpaperManager with no copy to Pictures
				// and no MediaStore row.
				String asset = getPhotoPath(position);
				if(asset != "")
				{
					wallpaperPending = true;
					try {
						InputStream in = getResources().getAssets().open(asset);
						WallpaperManager wpm = WallpaperManager.getInstance(this);
						try {
							wpm.setStream(in);
						} finally {
							in.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ioe) {
								wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}			
		}
    }

	// Copies the photo asset into the public pictures folder and returns the copy's file URI.
	private Uri copyImageToPictures(int position, boolean forWallpaper)
	{
		File file = null;
		String asset = getPhotoPath(position);
		if(asset != "") {
			Uri selectedFileUri = Uri.parse(asset);
			Uri dstFileUri = null;
			String filenameExt = null;
			if (selectedFileUri != null) {
      	String filename = selectedFileUri.getLastPathSegment();
      	// The extension keeps the dot from the last one onward, e.g. "rose.jpg" gives ".jpg".
      	String extension = filename.substring(filename.lastIndexOf("."));
      	// Wallpaper copies are named "wallpaper" plus the original extension, so repeated sets
      	// produce wallpaper.jpg, wallpaper1.jpg and so on; shares keep the asset's own name.
      	if(forWallpaper) {
	      	if ((filename == null) || ("".equals(filename)))
		      	{
		        	filename = "wallpaper";
		        	extension = ".jpg";
		      	}
		      	else
		      	{
		        	// Write file as the file requested
		        	extension = filename.substring(filename.lastIndexOf("."));		        	
		        	filename = "wallpaper";
		      	}				
					} else {
					if ((filename == null) || ("".equals(filename)))
					{
						filename = "image";
						extension = ".jpg";
					}
				}
				// From Froyo on the public Pictures directory comes from Environment; before that
				// a "Pictures" folder under the storage root is used.
				File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) :
					new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
				// Copies go to a "Tattoo Fonts" subfolder, created with any missing parents.
				File subDir = new File(dir, File.separator + "Tattoo Fonts");
				if (!subDir.exists()) {
					subDir.mkdirs();
				}
				String path = subDir.getAbsolutePath();
				if (path != null) {
					filenameExt = uniqueFileUri(path, filename, extension);
				}
				if (filenameExt != null) {
					dstFileUri = Uri.parse(filenameExt);
				}
				if (dstFileUri != null) {
					file = new File(dstFileUri.getPath());
				}
				if (file != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(asset);
						copyStream(afd, file);
						// The scan broadcast lets media apps index the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstFileUri));
					} catch (IOException ioe) {
						ioe.printStackTrace();
						// A partial copy is dropped, so it is neither registered nor offered.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				// Returned whether or not the copy succeeded; the caller checks that the file
				// exists.
				return dstFileUri;
			}
		}
		// Reached when the position has no asset path.
		return null;
	}
		
	// page change listener callback
	@Override
	public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
		// During a swipe both the current and the next page are visible, so both get the current
		// caption state without animation.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);	
	}

	// page change listener callback
	@Override
	public final void onPageSelected(int position) {
		pager.cachedImageView = null;
		updateFragmentCaptions(position, captionsVisible, false);	
	}
	
	// page change listener callback
	@Override
	public final void onPageScrollStateChanged(int state) { }

	@Override
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts; any other style passes
		// through unchanged.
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

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return helper.isParentReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final boolean result;
		final int position = pager.getCurrentItem();
		if (position != -1)
		{
			Intent intent = null;
			switch (item.getGroupId())
			{
				// Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
				// shares; group 2 is consumed with no action.
				case 1: // Set as wallpaper
					if (wallpaperEnabled) {
						checkStoragePermissionThenSet();
					}
					break;
				case 2:
					break;
				case 3: // Share
					if (shareEnabled) {
						intent = createShareIntent(position);
						if (intent != null) {
							startActivity(intent);
						}
						break;
					}
					break;
				default:
					// Unknown groups go to the superclass and its result is returned as is.
					result = super.onContextItemSelected(item);
					return result;
			}
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery23404_activity_title);		

		if (savedInstanceState != null)
		{
			// A recreated activity restores the saved caption state, defaulting to visible; a
			// fresh start uses captionsAvailable.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsAvailable;
		}
		imageCache  = ImageCache.getInstance(this);
			
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
					
    	adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

	    // The pager comes from the photo_main layout; the 16 dp page margin is converted to pixels
	    // for the current display.
	    pager = (PhotoViewPager)findViewById(R.id.pager);	
	    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
	    pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if(useIntentIndex){
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) index = extras.getInt("index_position", -1);
			// The start page is set without animation; -1 means the extra is absent.
			if (index != -1) pager.setCurrentItem(index, false);
		}

		findViewById(R.id.contentAdLayout);
		int adMode = AppConstants.adMode;
		AdHelper.init();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// Group ids 1 and 3 here must match the cases in onContextItemSelected.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Remove options menu items (in any order) when not available.
		if(menu != null)
		{		
			if(!captionsAvailable)
				menu.removeItem(R.id.captions);
			if(!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		// Add options menu into action bar when available (in order).
		if(shareEnabled)
		{
			// Added in code with id R.id.share so onOptionsItemSelected routes it to the share
			// case.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(item != null)
			{				
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId())
		{
			case R.id.captions:
				// The flag flips first so the current-page update, the loop below and
				// onSaveInstanceState all see the new value.
				captionsVisible = !captionsVisible;
				int current = pager.getCurrentItem();		
				// Only the current page is updated with animation; the other live pages are
				// updated without it. Pages whose fragment was collected are skipped.
				updateFragmentCaptions(current, captionsVisible, true);
				// Positions whose fragment reference was cleared or collected return null and are
				// skipped.
				for (int i = 0; i < adapter.getCount(); i++) {					
		    	WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);		        	
		    	PhotoViewerFragment f = (PhotoViewerFragment) (ref != null ? ref.get() : null);
		    	if (i != current && f != null) {
						f.setCaptionVisible(captionsVisible, false);
					}
				}	
			break;
			
			case R.id.share:
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			break;
			
			case R.id.set_as_wallpaper:
				// No wallpaperEnabled check is needed here: the item is removed from the menu when
				// disabled, and setWallpaper checks the flag again.
				checkStoragePermissionThenSet();
			break;
			
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Resumes the request started by checkStoragePermissionThenSet for whichever
					// page is current when the result arrives.
					setWallpaper(pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(outState != null)
		{
			// Read back in onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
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
	
	@Override
	protected void setContentView()
	{
		// The layout must contain R.id.pager as a PhotoViewPager, since onCreate casts it to that
		// type.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
}
