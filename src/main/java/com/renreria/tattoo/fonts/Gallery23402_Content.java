/*
 * Shows a gallery of photos that ship as app assets, one per page, with file names, titles and
 * captions read from three string-array resources. A FragmentStatePagerAdapter builds one viewer
 * fragment per page and keeps weak references to live fragments, so caption visibility can be
 * pushed to the current page and to cached pages. Options and context menus start sharing through
 * a content-provider URI, or start setting a wallpaper after a storage permission check. The
 * wallpaper is set either by streaming the asset into WallpaperManager or by copying it to public
 * Pictures storage and offering an ATTACH_DATA chooser. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, confirms direct wallpaper changes, and caption
 * visibility survives recreation through the saved-instance bundle.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery23402_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so every instance of this activity shares one helper; it is used only by
   * isParentReachable.
   */
  private static AndromoActivity.NavigationHelper parentNavigator = new AndromoActivity.NavigationHelper();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  /**
   * Set to 2 by requestStoragePermission and passed with the permission request from the rationale
   * dialog, so it must match the case 2 branch in onRequestPermissionsResult.
   */
  private int permissionRequestCode;
  int pendingIndex = -1;
  /**
   * When true, onCreate jumps the pager to the "index_position" intent extra.
   */
  private boolean applyIntentIndex = true;
  /**
   * Fixed when the instance is built. It decides whether the wallpaper menu items exist and
   * whether setAsWallpaper does anything.
   */
  private boolean wallpaperEnabled = (!WallpaperSupport.isWallpaperDisabled());
  private boolean shareEnabled = true;
  /**
   * Gives the starting caption state and decides whether the captions menu item is kept.
   */
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set true just before a direct WallpaperManager call and reset to false if that call fails.
   * WallpaperReceiver toasts only while it is true and then clears it, so the chooser route never
   * shows the success toast.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Only a starting value; onCreate overwrites it from the saved bundle or from captionsDefault.
   */
  private boolean captionsVisible = this.captionsDefault;
  /**
   * Fetched in onCreate and handed to every fragment that getItem creates.
   */
  private ImageCache imageCache = null;

  // Copies the photo asset into the public "Tattoo Fonts" pictures folder and returns the file URI.
  private Uri copyPhotoToGallery(int index, boolean forWallpaper)
  {
    File photoFile = null;
    // getPhotoPath yields an empty string for an index outside the array or a blank entry; in that
    // case the method returns null.
    String photoPath = getPhotoPath(index);
    if (photoPath != "")
    {
      Uri assetUri = Uri.parse(photoPath);
      if (assetUri != null)
      {
        String fileName = assetUri.getLastPathSegment();
        // The extension is taken from the last dot of the asset name, so "rose.png" gives ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        // For a wallpaper, the base name becomes "wallpaper" and the asset's extension is kept, so
        // "rose.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that name is taken.
        if (forWallpaper)
        {
          if ((fileName != null) && (!"".equals(fileName)))
          {
            extension = fileName.substring(fileName.lastIndexOf("."));
            fileName = "wallpaper";
          }
          else
          {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((fileName == null) || ("".equals(fileName)))
        {
          fileName = "image";
          extension = ".jpg";
        }
        File dir;
        // From API 8 the platform's public Pictures directory is used. Older builds assemble the
        // same path from the external storage root. Both end in a "Tattoo Fonts" subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
        else
          dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
        // The folder must exist before the unique-name check and before the FileOutputStream opens
        // the target file.
        if (!dir.exists())
          dir.mkdirs();
        String fileUri = dir.getAbsolutePath();
        if (fileUri != null)
          fileUri = buildUniqueFileUri(fileUri, fileName, extension);
        Uri photoUri;
        if (fileUri != null)
        {
          // Parsing the file URI gives back the absolute path, which then becomes the target File.
          photoUri = Uri.parse(fileUri);
          if (photoUri != null)
            photoFile = new File(photoUri.getPath());
        }
        else
        {
          photoUri = null;
        }
        if (photoFile != null)
        {
          // The planned URI is returned even when the copy throws. A failed copy is deleted, so
          // a caller can get a URI whose file is missing.
          try
          {
            // AssetManager.openFd works only on assets stored uncompressed in the package;
            // otherwise it throws IOException and the catch block runs.
            copyAssetToFile(getResources().getAssets().openFd(photoPath), photoFile);
            // Asks the media scanner to index the new file so that gallery apps and the MediaStore
            // query in setAsWallpaper can find it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", photoUri));
            return photoUri;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            photoFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return photoUri;
          }
        }
        return photoUri;
      }
    }
    return null;
  }

  // Appends a counter to the name until no file with that name exists in the folder.
  private static String buildUniqueFileUri(String dir, String baseName, String extension)
  {
    String fileName = baseName + extension;
    File file = new File(dir, fileName);
    // Example: if wallpaper.jpg and wallpaper1.jpg both exist, the loop stops at i = 2 and returns
    // the URI for wallpaper2.jpg.
    int i = 0;
    while (file.exists())
    {
      i += 1;
      fileName = baseName + i + extension;
      file = new File(dir, fileName);
    }
    return "file://" + dir + File.separator + fileName;
  }

  private void requestStoragePermission()
  {
    // Code 2 is routed back to setAsWallpaper by onRequestPermissionsResult.
    this.permissionRequestCode = 2;
    // If write permission is already granted, the current page goes straight to setAsWallpaper
    // without any prompt.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // The explanation dialog appears only when the platform says a rationale should be shown.
      // Only the OK button triggers the request; Cancel does nothing.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface dialog, int which)
          {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Gallery23402_Content.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Gallery23402_Content.this.permissionRequestCode);
              break;
            default:
              break;
            }
          }
        };
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else
      {
        // Uses the literal 2, which equals permissionRequestCode set above.
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 2);
      }
    }
    else
    {
      setAsWallpaper(this.pager.getCurrentItem());
    }
  }

  private void updateFragmentCaptions(int position, boolean visible, boolean animate)
  {
    // The bounds check keeps the position + 1 call from onPageScrolled harmless on the last page.
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      // instantiateItem returns the adapter's fragment for that position, and the override below
      // records it in fragmentRefs.
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null)
        fragment.setCaptionVisible(visible, animate);
    }
  }

  /**
   * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed in finally, and
   * an error from either the copy or a close is printed and then rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File file)
    throws IOException
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      byte[] buffer = new byte[8192];
      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int count = in.read(buffer);
        if (count == -1)
          break;
        out.write(buffer, 0, count);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Returns a chooser wrapping an ACTION_SEND intent, or null when sharing is off or the position
   * has no photo. The stream URI is the provider authority followed by the asset path. The MIME
   * type is image/jpeg whatever the file's extension.
   */
  private Intent createShareIntent(int position)
  {
    Intent chooser = null;
    if (this.shareEnabled)
    {
      Intent shareIntent;
      if (this.shareEnabled)
      {
        shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
          shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + photoPath));
        else
          shareIntent = null;
      }
      else
      {
        shareIntent = null;
      }
      if (shareIntent != null)
        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    return chooser;
  }

  /**
   * Re-reads the files array on each call. A valid entry becomes an asset-relative path under the
   * gallery's fixed folder.
   */
  private String getPhotoPath(int position)
  {
    String[] photoFiles = getResources().getStringArray(R.array.Gallery23402_photo_files);
    return (position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position]))
        ? "Gallery23402/gallery_271988_182190_23402/" + photoFiles[position] : "";
  }

  /**
   * Has two routes. Below API 9, unless WallpaperHelper asks for the chooser, the asset is
   * streamed straight into WallpaperManager. Otherwise the photo is copied to public storage and
   * offered to a "set as" chooser.
   */
  private void setAsWallpaper(int position)
  {
    Uri contentUri = null;
    if (this.wallpaperEnabled)
    {
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.useSetAsChooser()))
      {
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
          try
          {
            // Raised before setStream so that the WALLPAPER_CHANGED broadcast, arriving later,
            // produces the success toast.
            this.wallpaperSetPending = true;
            InputStream inputStream = getResources().getAssets().open(photoPath);
            try
            {
              WallpaperManager.getInstance(this).setStream(inputStream);
            }
            finally
            {
              inputStream.close();
            }
            getActivityTitleForAnalytics();
          }
          catch (IOException e)
          {
            // Cleared on failure so that a later wallpaper change made by another app does not
            // show this activity's success toast.
            this.wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (this.wallpaperEnabled)
      {
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
          // The wallpaper flag is true here, so the copy is named "wallpaper" plus a counter.
          Uri fileUri = copyPhotoToGallery(position, this.wallpaperEnabled);
          File file = new File(fileUri.getPath());
          String filePath = file.getAbsolutePath();
          // Look up the saved image in the media store, or register it there if it is missing.
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);
          // If the scanner has already indexed the file, its row _id becomes the content URI.
          if ((cursor != null) && (cursor.moveToFirst()))
          {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          }
          else if (file.exists())
          {
            ContentValues values = new ContentValues();
            values.put("_data", filePath);
            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null)
            cursor.close();
          if (contentUri != null)
          {
            // ATTACH_DATA with an image content URI lists the apps that can use the image, such as
            // wallpaper or contact-photo setters.
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(contentUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets the chosen app read the MediaStore content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chooser in a task of its own.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try
            {
              startActivity(chooser);
            }
            catch (ActivityNotFoundException e)
            {
              // When no app handles the chooser, WallpaperHelper's fallback is preferred. Without
              // one, the asset is set directly, the same way as the pre-API 9 route.
              if (WallpaperHelper.hasFallback())
              {
                WallpaperHelper.showFallback(this);
              }
              else
              {
                // No app handles ATTACH_DATA: set the wallpaper directly from the asset.
                try
                {
                  if (photoPath != "")
                  {
                    try
                    {
                      this.wallpaperSetPending = true;
                      InputStream inputStream = getResources().getAssets().open(photoPath);
                      try
                      {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                      }
                      finally
                      {
                        inputStream.close();
                      }
                      getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe)
                    {
                      this.wallpaperSetPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException npe)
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
  public final void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int offsetPixels)
  {
    // While dragging, both the outgoing page and the incoming page (position + 1) get the current
    // caption state without animation, so the page sliding in already matches.
    updateFragmentCaptions(position, this.captionsVisible, false);
    updateFragmentCaptions(position + 1, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    this.pager.cachedImageView = null;
    // The newly selected page is synced without animation, in case it was created before the last
    // toggle.
    updateFragmentCaptions(position, this.captionsVisible, false);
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
   * Swaps the two unpinned detail styles for their pinned versions. Any other style id is returned
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
      resId = R.style.DetailOverrides_PinnedNoImage;
    return resId;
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
    // Checks reachability of the parent with the "material" argument through the shared static
    // helper.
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
  public boolean onContextItemSelected(MenuItem item)
  {
    boolean handled;
    int position = this.pager.getCurrentItem();
    // The group ids checked here match those added in onCreateContextMenu: 1 is wallpaper and 3 is
    // share. Group 2 is consumed with no action, and any other group goes to the superclass.
    if (position != -1)
    {
      switch (item.getGroupId())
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
          Intent shareIntent = createShareIntent(position);
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery23402_activity_title);
    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsDefault;
    this.imageCache = ImageCache.getInstance(this);
    IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as the
    // activity.
    registerReceiver(this.wallpaperReceiver, intentFilter);
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = ((PhotoViewPager)findViewById(R.id.pager));
    // The 16 dp gap between pages is converted to pixels; for example, at density 2.0 it becomes
    // 32 px.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.applyIntentIndex)
    {
      Bundle extras = getIntent().getExtras();
      int index;
      if (extras != null)
        index = extras.getInt("index_position", -1);
      else
        index = -1;
      if (index != -1)
        this.pager.setCurrentItem(index, false);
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
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Menu items are inflated first, then the ones for disabled features are removed.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.captionsDefault)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      // Share is added in code with the R.id.share id, so onOptionsItemSelected routes it to
      // createShareIntent.
      MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareMenuItem != null)
      {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null)
        {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
    case R.id.captions:
    {
      // The current page animates the change. Other pages still referenced by fragmentRefs switch
      // instantly, and cleared references yield null and are skipped. Pages created later read
      // captionsVisible in getItem.
      this.captionsVisible = !this.captionsVisible;
      int currentIndex = this.pager.getCurrentItem();
      updateFragmentCaptions(currentIndex, this.captionsVisible, true);
      for (int i = 0; i < this.pagerAdapter.getCount(); i++)
      {
        WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
        PhotoViewerFragment fragment = (PhotoViewerFragment)(fragmentRef != null ? fragmentRef.get() : null);
        if ((i != currentIndex) && (fragment != null))
          fragment.setCaptionVisible(this.captionsVisible, false);
      }
      break;
    }
    case R.id.set_as_wallpaper:
      // Unlike the context menu, this path does not check wallpaperEnabled; when it is false, the
      // menu item was removed in onCreateOptionsMenu.
      requestStoragePermission();
      break;
    case R.id.share:
      Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
      if (shareIntent != null)
        startActivity(shareIntent);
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
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 2:
      // Only one permission is requested, so only the first result is checked. A denial or an
      // empty result leaves the wallpaper unset without a message.
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        setAsWallpaper(this.pager.getCurrentItem());
      break;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
      this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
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
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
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
   * Reads and clears the outer activity's wallpaperSetPending flag, so a wallpaper change is
   * announced only after this activity started a direct set.
   */
  private final class WallpaperReceiver extends BroadcastReceiver
  {
    private WallpaperReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery23402_Content.this.wallpaperSetPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery23402_Content.this.wallpaperSetPending = false;
      }
    }
  }

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Maps each position to a weak reference to its fragment, so the state adapter can still
     * release fragments it destroys. The caption toggle uses it to reach pages other than the
     * current one.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      // The reference is cleared, but the key stays in the map and is replaced the next time that
      // position is instantiated.
      WeakReference<Fragment> ref = this.fragmentRefs.get(position);
      if (ref != null)
        ref.clear();
    }

    @Override
    public final int getCount()
    {
      // Re-reads the resource array on each call, so the page count always equals the number of
      // listed files.
      return Gallery23402_Content.this.getResources().getStringArray(R.array.Gallery23402_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position)
    {
      PhotoViewerFragment fragment = null;
      Resources resources = Gallery23402_Content.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery23402_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery23402_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery23402_photo_captions);
        if ((files != null) && (titles != null) && (captions != null))
        {
          // All three arrays are indexed by the same position, so the titles and captions arrays
          // must be at least as long as the files array. The fragment starts with the activity's
          // current caption state.
          fragment = PhotoViewerFragment.newInstance("Gallery23402/gallery_271988_182190_23402/" + files[position], titles[position], captions[position], Gallery23402_Content.this.captionsVisible, Gallery23402_Content.this.imageCache);
        }
      }
      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
      // The superclass returns the fragment it already holds for this position, or creates one
      // through getItem.
      Object object = super.instantiateItem(container, position);
      if (object != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)object;
        WeakReference<Fragment> ref = this.fragmentRefs.get(position);
        if (ref != null)
          ref.clear();
        // Any older reference for this position is cleared and replaced with one to the fragment
        // now in use.
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return object;
    }
  }
}
