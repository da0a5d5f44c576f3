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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery23402_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
  private static AndromoActivity.NavigationHelper parentNavigator = new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  private int permissionRequestCode;
  int pendingIndex = -1;
  private boolean applyIntentIndex = true;
  private boolean wallpaperEnabled = (!WallpaperSupport.isWallpaperDisabled());
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  private boolean wallpaperSetPending = false;
  private boolean captionsVisible = this.captionsDefault;
  private ImageCache captionHelper = null;

  // Copies the photo asset into the public "Tattoo Fonts" pictures folder and returns the file URI.
  private Uri copyPhotoToGallery(int paramInt, boolean paramBoolean)
  {
    File localFile1 = null;
    String str1 = getPhotoPath(paramInt);
    if (str1 != "")
    {
      Uri localUri1 = Uri.parse(str1);
      if (localUri1 != null)
      {
        String str2 = localUri1.getLastPathSegment();
        // The extension is taken from the last "." of the file name, so "rose.png" gives ".png".
        String str4 = str2.substring(str2.lastIndexOf("."));
        if (paramBoolean)
        {
          // For a wallpaper copy the name becomes "wallpaper" and the asset's extension is kept;
          // buildUniqueFileUri then numbers it when that name is taken.
          if ((str2 != null) && (!"".equals(str2)))
          {
            str4 = str2.substring(str2.lastIndexOf("."));
            str2 = "wallpaper";
          }
          else
          {
            str2 = "wallpaper";
            str4 = ".jpg";
          }
        }
        else if ((str2 == null) || ("".equals(str2)))
        {
          str2 = "image";
          str4 = ".jpg";
        }
        File localFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
        else
          localFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
        // mkdirs is needed on first use, because the unique-name check and the copy both expect
        // the folder to exist.
        if (!localFile.exists())
          localFile.mkdirs();
        String str5 = localFile.getAbsolutePath();
        if (str5 != null)
          str5 = buildUniqueFileUri(str5, str2, str4);
        Uri localUri2;
        if (str5 != null)
        {
          localUri2 = Uri.parse(str5);
          if (localUri2 != null)
            localFile1 = new File(localUri2.getPath());
        }
        else
        {
          localUri2 = null;
        }
        if (localFile1 != null)
        {
          // The planned URI is returned even when the copy throws. A failed copy is deleted, so
          // a caller can get a URI whose file is missing.
          try
          {
            copyAssetToFile(getResources().getAssets().openFd(str1), localFile1);
            // The media scan makes the new file visible to gallery apps and the media store.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri2));
            return localUri2;
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            localFile1.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return localUri2;
          }
        }
        return localUri2;
      }
    }
    return null;
  }

  // Appends a counter to the name until no file with that name exists in the folder.
  private static String buildUniqueFileUri(String paramString1, String paramString2, String paramString3)
  {
    String str = paramString2 + paramString3;
    File localFile = new File(paramString1, str);
    int i = 0;
    while (localFile.exists())
    {
      i += 1;
      str = paramString2 + i + paramString3;
      localFile = new File(paramString1, str);
    }
    return "file://" + paramString1 + File.separator + str;
  }

  private void requestStoragePermission()
  {
    // The request code is kept in a field for the rationale dialog's callback.
    // onRequestPermissionsResult matches on the same value, 2.
    this.permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String str1 = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener localOnClickListener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface paramDialogInterface, int paramInt)
          {
            switch (paramInt)
            {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Gallery23402_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery23402_Content.this.permissionRequestCode);
              break;
            default:
              break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(str1).setPositiveButton(android.R.string.ok, localOnClickListener).setNegativeButton(android.R.string.cancel, localOnClickListener).create().show();
      }
      else
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      }
    }
    else
    {
      // If the permission is already held, the wallpaper is set for the current page straight
      // away, with no prompt.
      setAsWallpaper(this.pager.getCurrentItem());
    }
  }

  /**
   * Out-of-range positions, such as the page after the last one while dragging, are ignored.
   * instantiateItem returns the page's fragment, creating it if needed, and records it in
   * fragmentRefs.
   */
  private void updateFragmentCaptions(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    if ((paramInt >= 0) && (paramInt < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, paramInt);
      if (localPhotoViewerFragment != null)
        localPhotoViewerFragment.setCaptionVisible(paramBoolean1, paramBoolean2);
    }
  }

  /**
   * Copies the asset in 8192-byte chunks. Both streams are closed in finally; an IOException from
   * reading, writing or closing is logged and rethrown.
   */
  private static void copyAssetToFile(AssetFileDescriptor paramAssetFileDescriptor, File paramFile)
    throws IOException
  {
    InputStream localInputStream = null;
    OutputStream localOutputStream = null;
    try
    {
      byte[] arrayOfByte = new byte[8192];
      BufferedInputStream localBufferedInputStream = new BufferedInputStream(paramAssetFileDescriptor.createInputStream());
      localInputStream = localBufferedInputStream;
      BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(paramFile));
      localOutputStream = localBufferedOutputStream;
      while (true)
      {
        int i = localInputStream.read(arrayOfByte);
        if (i == -1)
          break;
        localOutputStream.write(arrayOfByte, 0, i);
      }
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      throw localIOException;
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
        if (localOutputStream != null)
          localOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
        throw localIOException2;
      }
    }
  }

  /**
   * Returns null when sharing is off or the index has no photo. Otherwise the stream URI is the
   * app's FileAssetProvider authority followed by the asset path.
   */
  private Intent createShareIntent(int paramInt)
  {
    Intent localObject = null;
    if (this.shareEnabled)
    {
      Intent localIntent1;
      if (this.shareEnabled)
      {
        localIntent1 = new Intent("android.intent.action.SEND");
        localIntent1.setType("image/jpeg");
        String str = getPhotoPath(paramInt);
        if (str != "")
          localIntent1.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + str));
        else
          localIntent1 = null;
      }
      else
      {
        localIntent1 = null;
      }
      if (localIntent1 != null)
        localObject = Intent.createChooser(localIntent1, getString(R.string.share_using));
    }
    return localObject;
  }

  /**
   * Example: entry "a.jpg" at index 0 gives "Gallery23402/gallery_271988_182190_23402/a.jpg". An
   * index out of range or an empty entry gives an empty string, which callers treat as no photo.
   */
  private String getPhotoPath(int paramInt)
  {
    String[] arrayOfString = getResources().getStringArray(R.array.Gallery23402_photo_files);
    return (paramInt >= 0) && (paramInt < arrayOfString.length) && (!"".equals(arrayOfString[paramInt]))
        ? "Gallery23402/gallery_271988_182190_23402/" + arrayOfString[paramInt] : "";
  }

  /**
   * There are two routes. Below SDK 9, without a chooser fallback, the asset stream is written to
   * WallpaperManager directly. Otherwise the photo is copied to the gallery and handed to an
   * ATTACH_DATA chooser, so the user picks the app that applies it.
   */
  private void setAsWallpaper(int paramInt)
  {
    Uri localUri2 = null;
    if (this.wallpaperEnabled)
    {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.useSetAsChooser()))
      {
        String str = getPhotoPath(paramInt);
        if (str != "")
        {
          try
          {
            // The flag is set before setStream so that the WALLPAPER_CHANGED broadcast this causes
            // produces the success toast.
            this.wallpaperSetPending = true;
            InputStream localInputStream = getResources().getAssets().open(str);
            try
            {
              WallpaperManager.getInstance(this).setStream(localInputStream);
            }
            finally
            {
              localInputStream.close();
            }
            getActivityTitleForAnalytics();
          }
          catch (IOException localIOException)
          {
            // The flag is cleared on failure so that a later wallpaper change made elsewhere shows
            // no success toast.
            this.wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (this.wallpaperEnabled)
      {
        String str1 = getPhotoPath(paramInt);
        if (str1 != "")
        {
          // The copy is written as "wallpaper<n>.<ext>", since wallpaperEnabled is true on this
          // path.
          Uri localUri1 = copyPhotoToGallery(paramInt, this.wallpaperEnabled);
          File localFile = new File(localUri1.getPath());
          String str2 = localFile.getAbsolutePath();
          // Look up the saved image in the media store, or register it there if it is missing.
          Cursor localCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { str2 }, null);
          // The chooser needs a media store content URI rather than the file URI. An existing row
          // for the path is reused, so repeated requests for one file add no duplicate rows.
          if ((localCursor != null) && (localCursor.moveToFirst()))
          {
            int i = localCursor.getInt(localCursor.getColumnIndex("_id"));
            localUri2 = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(i));
          }
          else if (localFile.exists())
          {
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("_data", str2);
            localUri2 = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
          }
          if (localCursor != null)
            localCursor.close();
          if (localUri2 != null)
          {
            Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
            localIntent.setDataAndType(localUri2, "image/*");
            localIntent.putExtra("mimeType", "image/*");
            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent localIntent2 = Intent.createChooser(localIntent, getString(R.string.set_as_chooser_title));
            localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(localIntent2);
            }
            catch (ActivityNotFoundException localActivityNotFoundException)
            {
              if (WallpaperHelper.hasFallback())
              {
                WallpaperHelper.showFallback(this);
              }
              else
              {
                // No app handles ATTACH_DATA: set the wallpaper directly from the asset.
                try
                {
                  if (str1 != "")
                  {
                    try
                    {
                      this.wallpaperSetPending = true;
                      InputStream localInputStream2 = getResources().getAssets().open(str1);
                      try
                      {
                        WallpaperManager.getInstance(this).setStream(localInputStream2);
                      }
                      finally
                      {
                        localInputStream2.close();
                      }
                      getActivityTitleForAnalytics();
                    }
                    catch (IOException localIOException2)
                    {
                      this.wallpaperSetPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException localNullPointerException)
                {
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }

  /**
   * Refreshes captions on this page and the next one, without animation.
   */
  @Override
  public final void onPageScrolled(int paramInt, float paramFloat, int offsetPixels)
  {
    updateFragmentCaptions(paramInt, this.captionsVisible, false);
    updateFragmentCaptions(paramInt + 1, this.captionsVisible, false);
  }

  /**
   * Resets the pager's cachedImageView, then refreshes that page's captions without animation.
   */
  @Override
  public final void onPageSelected(int paramInt)
  {
    this.pager.cachedImageView = null;
    updateFragmentCaptions(paramInt, this.captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery23402_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * The pinned styles replace their unpinned counterparts; any other style id is returned
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int i = super.getDetailOverridesResId();
    if (i == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      i = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (i == R.style.DetailOverrides_UnpinnedNoImage)
      i = R.style.DetailOverrides_PinnedNoImage;
    return i;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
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
    return parentNavigator.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    boolean bool;
    int i = this.pager.getCurrentItem();
    if (i != -1)
    {
      // The group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
      // Group 2 is consumed with no action.
      switch (paramMenuItem.getGroupId())
      {
      case 1:
        if (this.wallpaperEnabled)
          requestStoragePermission();
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent localIntent = createShareIntent(i);
          if (localIntent != null)
            startActivity(localIntent);
        }
        break;
      default:
        return super.onContextItemSelected(paramMenuItem);
      }
      bool = true;
    }
    else
    {
      bool = super.onContextItemSelected(paramMenuItem);
    }
    return bool;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setToolbarTitle(R.string.Gallery23402_activity_title);
    // Saved state takes precedence over captionsDefault; a bundle without the key counts as
    // visible.
    if (paramBundle != null)
      this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsDefault;
    this.captionHelper = ImageCache.getInstance(this);
    IntentFilter localIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // This receiver is unregistered in onDestroy; both calls must stay paired.
    registerReceiver(this.wallpaperReceiver, localIntentFilter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = ((PhotoViewPager)findViewById(R.id.pager));
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.applyIntentIndex)
    {
      Bundle localBundle = getIntent().getExtras();
      int i;
      if (localBundle != null)
        i = localBundle.getInt("index_position", -1);
      else
        i = -1;
      // An index of -1 means none was passed, and the first page stays current. A given index is
      // applied without animation.
      if (i != -1)
        this.pager.setCurrentItem(i, false);
    }
    findViewById(R.id.contentAdLayout);
    int partnerId = AppConstants.adMode;
    AdHelper.init();
  }

  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    paramContextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      paramContextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      paramContextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, paramMenu);
    if (paramMenu != null)
    {
      if (!this.captionsDefault)
        paramMenu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        paramMenu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      MenuItem localMenuItem = paramMenu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (localMenuItem != null)
      {
        localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (localMenuItem != null)
        {
          localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = true;
    switch (paramMenuItem.getItemId())
    {
    case R.id.captions:
    {
      // The current page animates its caption change; the other live pages switch without
      // animation. Pages created later read captionsVisible in getItem.
      this.captionsVisible = !this.captionsVisible;
      int m = this.pager.getCurrentItem();
      updateFragmentCaptions(m, this.captionsVisible, true);
      for (int i = 0; i < this.pagerAdapter.getCount(); i++)
      {
        // References can be missing, cleared by destroyItem, or collected, so each fragment is
        // null-checked.
        WeakReference<Fragment> localWeakReference = this.pagerAdapter.fragmentRefs.get(i);
        PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)(localWeakReference != null ? localWeakReference.get() : null);
        if ((i != m) && (localPhotoViewerFragment != null))
          localPhotoViewerFragment.setCaptionVisible(this.captionsVisible, false);
      }
      break;
    }
    case R.id.set_as_wallpaper:
      requestStoragePermission();
      break;
    case R.id.share:
      Intent localIntent = createShareIntent(this.pager.getCurrentItem());
      if (localIntent != null)
        startActivity(localIntent);
      break;
    default:
      bool = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return bool;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    switch (paramInt)
    {
    case 2:
      // An empty results array means the request was interrupted, and nothing is done.
      if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED))
        setAsWallpaper(this.pager.getCurrentItem());
      break;
    default:
      super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
      break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    if (paramBundle != null)
      this.captionsVisible = paramBundle.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(paramBundle);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    // "CaptionState" must match the key read in onCreate and onRestoreInstanceState.
    super.onSaveInstanceState(paramBundle);
    if (paramBundle != null)
      paramBundle.putBoolean("CaptionState", this.captionsVisible);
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
    setContentView(R.layout.photo_main);
  }

  /**
   * Shows a toast only for a change this activity started, then clears the flag so each request
   * gives at most one toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver
  {
    private WallpaperReceiver()
    {
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent)
    {
      if (Gallery23402_Content.this.wallpaperSetPending)
      {
        Toast.makeText(paramContext, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery23402_Content.this.wallpaperSetPending = false;
      }
    }
  }

  /**
   * fragmentRefs maps page position to a weak reference, so the map never keeps a destroyed
   * fragment alive. It lets captions be toggled on every live page.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager paramFragmentManager)
    {
      super(paramFragmentManager);
    }

    @Override
    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      super.destroyItem(paramViewGroup, paramInt, paramObject);
      WeakReference<Fragment> localWeakReference = this.fragmentRefs.get(paramInt);
      if (localWeakReference != null)
        localWeakReference.clear();
    }

    @Override
    public final int getCount()
    {
      // The resource array is read again on each call; the page count always equals the number of
      // photo files.
      return Gallery23402_Content.this.getResources().getStringArray(R.array.Gallery23402_photo_files).length;
    }

    @Override
    public final Fragment getItem(int paramInt)
    {
      PhotoViewerFragment localPhotoViewerFragment = null;
      Resources localResources = Gallery23402_Content.this.getResources();
      if (localResources != null)
      {
        // The files, titles and captions arrays are indexed in parallel. Titles and captions must
        // be at least as long as files, or this throws ArrayIndexOutOfBoundsException.
        String[] arrayOfString1 = localResources.getStringArray(R.array.Gallery23402_photo_files);
        String[] arrayOfString2 = localResources.getStringArray(R.array.Gallery23402_photo_titles);
        String[] arrayOfString3 = localResources.getStringArray(R.array.Gallery23402_photo_captions);
        if ((arrayOfString1 != null) && (arrayOfString2 != null) && (arrayOfString3 != null))
        {
          localPhotoViewerFragment = PhotoViewerFragment.newInstance("Gallery23402/gallery_271988_182190_23402/" + arrayOfString1[paramInt], arrayOfString2[paramInt], arrayOfString3[paramInt], Gallery23402_Content.this.captionsVisible, Gallery23402_Content.this.captionHelper);
        }
      }
      return localPhotoViewerFragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      Object localObject = super.instantiateItem(paramViewGroup, paramInt);
      if (localObject != null)
      {
        PhotoViewerFragment localPhotoViewerFragment = (PhotoViewerFragment)localObject;
        // Any earlier reference for this position is cleared before it is replaced.
        WeakReference<Fragment> localWeakReference = this.fragmentRefs.get(paramInt);
        if (localWeakReference != null)
          localWeakReference.clear();
        this.fragmentRefs.put(paramInt, new WeakReference<Fragment>(localPhotoViewerFragment));
      }
      return localObject;
    }
  }
}
