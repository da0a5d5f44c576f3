/*
 * Shows a swipeable pager of photos stored as app assets, one fragment per entry of a string-array
 * resource, with a caption toggle plus share and set-as-wallpaper actions in both the options menu
 * and a context menu. onCreate builds the pager adapter, optionally jumps to the index passed in
 * the intent extras, and registers a receiver for wallpaper-change broadcasts that onDestroy
 * unregisters. Caption visibility lives in captionsShown, which is saved and restored through the
 * instance state bundle and pushed to live fragments through instantiateItem and weak references
 * kept by the adapter. Setting a wallpaper first checks external-storage write permission, then
 * either streams the asset into WallpaperManager or copies it into the public Pictures folder,
 * registers it with the media store and hands its content Uri to a chooser.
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
 * Page-change callbacks keep the captions of the visible and neighbouring pages in step with
 * captionsShown while the user swipes.
 */
public class Gallery23403_Content extends AndromoActivity
		implements ViewPager.OnPageChangeListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; being final, the same instance is used
     * for both calls.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * Request code used by the rationale dialog's permission request;
     * checkPermissionAndSetWallpaper sets it to 2 before the dialog can appear.
     */
    private int permissionRequestCode;


    /**
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

		public final void onReceive(Context context, Intent intent) {
			// Only wallpaper changes started here through WallpaperManager set wallpaperPending,
			// so changes made elsewhere show no toast. The flag is cleared so the message appears
			// once.
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the index_position intent extra.
     */
    private boolean useIndexExtra = true;
    /**
     * Read once when the activity is constructed; when false, the wallpaper menu items are removed
     * and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Besides giving the starting caption state, this decides whether the captions item stays in
     * the options menu.
     */
    private boolean captionsDefault = true;
    /**
     * Set just before WallpaperManager.setStream so that the next WALLPAPER_CHANGED broadcast
     * shows a success toast; reset when setting fails.
     */
    private boolean wallpaperPending = false;
    private boolean captionsShown = captionsDefault;
    /**
     * Obtained in onCreate and passed to each new fragment in getItem; null before onCreate runs.
     */
    private ImageCache imageCache = null;

    final class PermissionDialogClickListener implements DialogInterface.OnClickListener {

        public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Any other button does nothing.
                    // permissionRequestCode is set to 2 before the dialog is shown, so the result
                    // reaches case 2 of onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Gallery23403_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                default:
            }
        }
    }

	public final void onPageScrollStateChanged(int i) {}

	/**
	 * Called repeatedly during a drag, where i is the left page of the visible pair, so both i and
	 * i+1 get the current caption state without animation. updateFragmentCaptions ignores i+1 when
	 * it runs past the last page.
	 */
	public final void onPageScrolled(int i, float f, int offsetPixels) {
		updateFragmentCaptions(i, captionsShown, false);
		updateFragmentCaptions(i + 1, captionsShown, false);
	}

	/**
	 * Clears the pager's cached image view before refreshing the captions of the newly selected
	 * page.
	 */
	public final void onPageSelected(int i) {
        viewPager.cachedImageView = null;
        updateFragmentCaptions(i, captionsShown, false);
	}

	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23403_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles returned by the parent onto their pinned counterparts;
     * any other style passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	protected boolean isDetailActivity() {
		return true;
	}

	protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

	private Uri saveImageToGallery(int position, boolean forWallpaper) {
		String photo_path = getPhotoPath(position);
		Uri original_uri = null;
		if(photo_path != "") original_uri = Uri.parse(photo_path);
		if(original_uri != null) {
			File absoluteFileReference;
			String name = original_uri.getLastPathSegment();
			// The extension keeps its leading dot, for example ".png" from "rose.png".
			String extension = name.substring(name.lastIndexOf("."));
			if(forWallpaper) {
				if(name != null && !"".equals(name)) {
					extension = name.substring(name.lastIndexOf("."));
					name = "wallpaper";
				} else {
					name = "wallpaper";
					extension = ".jpg";
				}
			} else if(name == null || "".equals(name)) {
				name = "image";
				extension = ".jpg";
			}
			// From API 8 the platform's public Pictures directory is used; older versions build
			// the same location by hand under the external storage root.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				absoluteFileReference = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
			} else {
				absoluteFileReference = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
			}
			// Creates the folder and any missing parents on first use.
			if(!absoluteFileReference.exists()) {
				absoluteFileReference.mkdirs();
			}
			String path = absoluteFileReference.getAbsolutePath();
			if (path != null) {
				path = uniqueFilePath(path, name, extension);
			}
			Uri saved_photo_uri = null;
			if (path != null) {
				saved_photo_uri = Uri.parse(path);
				if(saved_photo_uri != null) {
					absoluteFileReference = new File(saved_photo_uri.getPath());
				} else {
					absoluteFileReference = null;
				}
			} else {
				absoluteFileReference = null;
			}
			if (absoluteFileReference != null) {
				try {
            		// A failure in openFd is also an IOException, so it is handled by the catch
            		// below in the same way as a failed copy.
            		copyAssetToFile(getResources().getAssets().openFd(photo_path), absoluteFileReference);
					sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", saved_photo_uri));
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is dropped, so it is neither registered nor offered.
					absoluteFileReference.delete();
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return saved_photo_uri;
		}
		return null;
	}

	private static String uniqueFilePath(String path, String name, String extension) {
		String appendedName = name + extension;
		File file = new File(path, appendedName);
		int numberToAppend = 0;
		while (file.exists()) {
			numberToAppend++;
			appendedName = name + numberToAppend + extension;
			file = new File(path, appendedName);
		}
		return "file://" + path + File.separator + appendedName;
	}

	/**
	 * Dispatches on the group id set in onCreateContextMenu: group 1 sets the wallpaper and group
	 * 3 shares, while group 2 is consumed with no action. Any other group, or the case with no
	 * current page, goes to the superclass.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		int position = viewPager.getCurrentItem();
		if(position != -1) {
			switch(item.getGroupId()) {
				case 1:
					if(wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
					}
					break;
				case 2:
					break;
				case 3:
					if(shareEnabled) {
						Intent shareIntent = createShareIntent(position);
						if(shareIntent != null) startActivity(shareIntent);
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

	/**
	 * Order matters here: the adapter must exist before the pager is configured, and the pager
	 * must have its adapter before setCurrentItem can move to the requested page. Caption state
	 * comes from the saved bundle when restoring, and otherwise from captionsDefault.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        int i = -1;
        setToolbarTitle(R.string.Gallery23403_activity_title);
		if(savedInstanceState != null) captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		else captionsShown = captionsDefault;
		imageCache = ImageCache.getInstance(this);
		IntentFilter wallpaperBroadcastFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperChangedReceiver, wallpaperBroadcastFilter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp margin becomes pixels, for example 32 px at density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Without the extra, or with a value of -1, the pager stays on its first page;
        // setCurrentItem(i, false) jumps to the page without a scroll animation.
        if (useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            if (i != -1) {
                viewPager.setCurrentItem(i, false);
            }
        }
        findViewById(R.id.contentAdLayout);
        int adMode = AppConstants.adMode;
		AdHelper.init();
	}

	/**
	 * Group ids 1 and 3 are the ones onContextItemSelected switches on; all item ids are 0, so
	 * only the groups tell the entries apart.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if(shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	/**
	 * Items whose feature is off are removed from the inflated menu. Share is added in code with
	 * the same R.id.share that onOptionsItemSelected checks, and is forced into the toolbar as an
	 * icon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if(menu != null) {
			if(!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if(!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if(shareEnabled) {
			MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case R.id.captions:
				// The current page is updated through instantiateItem with animation.
				// Other pages are reached only through live weak references. Fragments created
				// later read captionsShown in getItem.
				captionsShown = !captionsShown;
				int current_position = viewPager.getCurrentItem();
				updateFragmentCaptions(current_position, captionsShown, true);
				for(int i = 0; i < pagerAdapter.getCount(); i++) {
					WeakReference<Fragment> fragmentWeakReference = pagerAdapter.fragmentReferences.get(i);
					PhotoViewerFragment updatedFragment = (PhotoViewerFragment) (fragmentWeakReference != null ? fragmentWeakReference.get() : null);
					if(i != current_position &&  updatedFragment != null) {
						updatedFragment.setCaptionVisible(captionsShown, false);
					}
				}
				break;
			// Goes through the same permission check as the context menu's wallpaper item.
			case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				if(shareIntent != null) startActivity(shareIntent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

    /**
     * Both request paths use request code 2, so the result is handled by case 2 of
     * onRequestPermissionsResult. When permission is already granted, the wallpaper is set at
     * once.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        // The rationale dialog is shown only when the system asks for it, otherwise permission is
        // requested directly.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new PermissionDialogClickListener();
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only request code 2 is handled here, and other codes go to the superclass. The wallpaper is
	 * taken from whichever page is current when the result arrives, not when the request was made.
	 * A denial ends the flow with no message.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty result array counts as not granted.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Sets captionsShown again from the bundle before calling the superclass, and treats captions
	 * as shown when the key is absent.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Stored under CaptionState, the key that onCreate and onRestoreInstanceState read.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) outState.putBoolean("CaptionState", captionsShown);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The layout set here must contain R.id.pager, since onCreate casts that view to
	 * PhotoViewPager.
	 */
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Out-of-range positions are ignored, so callers may pass -1 or i+1 past the last page.
	 * instantiateItem returns the fragment already held for the position or builds one through
	 * getItem, and it also refreshes the adapter's weak reference.
	 */
	private void updateFragmentCaptions(int position, boolean captionsShown, boolean animate) {
		if(position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
			if(photoFragment != null) {
				photoFragment.setCaptionVisible(captionsShown, animate);
			}
		}
	}

	/**
	 * Copies in 8 KB chunks until read returns -1. The input is closed before the output, and
	 * buffered bytes reach the file when the output stream is closed.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
		InputStream fileInputStream = null;
		BufferedOutputStream fileOutputStream = null;
		try {
            byte[] buffer = new byte[8192];
            fileInputStream = new BufferedInputStream(afd.createInputStream());
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                int len = fileInputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close whichever streams were opened; a failure while closing replaces the original error
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
	}

	/**
	 * Builds the asset path for the file name at position; for example, an entry a.jpg gives
	 * Gallery23403/gallery_271988_182190_23403/a.jpg, the same prefix getItem uses. Returns an
	 * empty string for an out-of-range position or an empty entry, and that empty string is what
	 * callers test for.
	 */
	private String getPhotoPath(int position) {
		String[] fileNamesArray = getResources().getStringArray(R.array.Gallery23403_photo_files);
		String path = "Gallery23403/gallery_271988_182190";
		String fileName = "";
		if(position >= 0 && position < fileNamesArray.length && !"".equals(fileNamesArray[position])) {
			fileName = path + "_23403" + "/" + fileNamesArray[position];
		}
		return fileName;
	}

	/**
	 * Has two routes. Below Gingerbread, unless WallpaperHelper asks for the chooser, the asset
	 * stream goes straight to WallpaperManager. Otherwise the image is saved to the gallery, given
	 * a media-store content Uri and offered to other apps through an ATTACH_DATA chooser. If no
	 * app takes that intent, WallpaperHelper's fallback is shown when it has one; otherwise
	 * WallpaperManager is used directly.
	 */
	private void setAsWallpaper(int position) {
        if(wallpaperEnabled) {
            // Android 2.2 or below
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
                // Use Wallaper Manager
                String path = getPhotoPath(position);
                if(path != "") {
                    try {
                        wallpaperPending = true;
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        InputStream in = getResources().getAssets().open(path);
                        try {
                            wallpaperManager.setStream(in);
                        } finally {
                            in.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(wallpaperEnabled) {
                Uri intentUri;
                String photo_path = getPhotoPath(position);
                if(photo_path != "") {
                    // wallpaperEnabled is true on this branch, so the copy is saved under the
                    // wallpaper base name.
                    Uri file_uri = saveImageToGallery(position, wallpaperEnabled);
                    File file = new File(file_uri.getPath());
                    String absolute_path = file.getAbsolutePath();
                    // Looks for an existing media-store row whose _data column equals the saved
                    // file's absolute path.
                    Cursor photo_cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolute_path}, null);
                    // When no row is found, a new row is inserted for the file if it exists on
                    // disk. A failed save leaves intentUri null, and then nothing is launched.
                    if (photo_cursor == null || !photo_cursor.moveToFirst()) {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", absolute_path);
                            intentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            intentUri = null;
                        }
                    } else {
                        intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(photo_cursor.getInt(photo_cursor.getColumnIndex("_id"))));
                    }
                    if (photo_cursor != null) {
                        photo_cursor.close();
                    }
                    if (intentUri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(intentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the app chosen to receive the content Uri
                        // access it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    // Use Wallpaper Manager
                                    if (photo_path != "") {
                                        try {
                                            wallpaperPending = true;
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            InputStream in = getResources().getAssets().open(photo_path);
                                            try {
                                                wallpaperManager.setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e3) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e4){}
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Returns a chooser wrapping an ACTION_SEND whose stream is a content Uri under the app's
	 * FileAssetProvider authority. It returns null when sharing is off or the position has no
	 * photo. The Uri path is the asset path built by getPhotoPath, and the MIME type is fixed to
	 * image/jpeg whatever the file's extension.
	 */
	private Intent createShareIntent(int position) {
		Intent shareIntent = null;
		if(shareEnabled) {
			shareIntent = new Intent("android.intent.action.SEND");
			shareIntent.setType("image/jpeg");
			String photo_path = getPhotoPath(position);
			if(photo_path != "") {
                shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + photo_path));
            } else {
                shareIntent = null;
            }
		}
		if(shareIntent != null) shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		return shareIntent;
	}

	/**
	 * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state;
	 * fragmentReferences lets the activity reach the fragments that are currently alive without
	 * keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared on destroy but not removed, so a lookup can
         * return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentReferences.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * The page count is the length of the photo-files array, which is read again from
         * resources on each call.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery23403_photo_files).length;
        }

        /**
         * The three arrays are indexed by the same position, so the titles and captions arrays
         * need at least as many entries as the file names array. New fragments start with the
         * current captionsShown and share the activity's imageCache.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                String[] fileNamesArray = res.getStringArray(R.array.Gallery23403_photo_files);
                String[] titlesArray = res.getStringArray(R.array.Gallery23403_photo_titles);
                String[] captionsArray = res.getStringArray(R.array.Gallery23403_photo_captions);
                if (fileNamesArray != null && titlesArray != null && captionsArray != null) {
                    fragment = PhotoViewerFragment.newInstance("Gallery23403/gallery_271988_182190_23403/" + fileNamesArray[position], titlesArray[position], captionsArray[position], captionsShown, imageCache);
                }
            }
            return fragment;
        }

        /**
         * Both new and reused fragments pass through here, so each call replaces the reference for
         * that position with one to the returned fragment. The cast requires every page to be a
         * PhotoViewerFragment.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment item = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> ref = fragmentReferences.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentReferences.put(position, new WeakReference<>(item));
            }
            return fragment;
        }
    }
}
