/*
 * Shows a grid of images bundled as app assets and lets the user open one in a detail screen,
 * share it, or set it as wallpaper. onCreate sizes square thumbnails from the display, builds a
 * RecyclerView, and lets PhotoAdapter load each thumbnail by asset path through ImageCache.
 * Context-menu picks reach onContextItemSelected. The wallpaper action first needs write-storage
 * permission, and selectedPosition carries the tapped item across that asynchronous request.
 * applyWallpaper exports the asset to the public Pictures folder and offers it to a "set as"
 * chooser, or writes it straight to WallpaperManager. In that direct case wallpaperPending marks
 * the change so WallpaperReceiver can report success.
 */
package com.renreria.tattoo.fonts;

import android.app.Activity;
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

/**
 * Gallery index screen; toolbar, navigation and analytics hooks are supplied by overriding the
 * base activity's template methods below.
 */
public class Gallery40034
		extends AndromoActivity
{
	/**
	 * Static, so one helper is shared by every instance; only isParentReachable uses it.
	 */
	private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();	
	/**
	 * -1 means no theme chosen yet; onCreate fills it from the stored default mode only in that
	 * case.
	 */
	int themeIndex = -1;
	PhotoAdapter photoAdapter;
	private int lastPosition = -1;
	/**
	 * Read once when the activity is constructed; it gates both the wallpaper menu entry and the
	 * whole of applyWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * True only between starting a direct WallpaperManager write and the next wallpaper-changed
	 * broadcast, so the success toast is shown only for changes this screen made.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Set to 2 before the rationale dialog so the permission request it issues lands in case 2 of
	 * onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * Holds the tapped item's position while the permission request is pending, because the result
	 * callback receives no position of its own.
	 */
	private int selectedPosition;
	/**
	 * Final, so the same receiver object that onCreate registers is the one onDestroy unregisters.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	/**
	 * Thumbnail size and number of grid columns, calculated from the display size.
	 */
	private int thumbSize = 0;
	/**
	 * Both stay 0 until onCreate computes them; view holders read thumbSize, so the adapter must
	 * only be attached after that calculation, as onCreate does.
	 */
	private int columnCount = 0;

	/**
	 * layout type of the recycler view: 0 = linear layout, 1 = grid layout
	 */
	private int layoutType = 1;

	/**
	 * Recycler view with linear layout
	 */
	protected RecyclerView recyclerView;
	/**
	 * Chosen in onCreate from layoutType: a grid with columnCount columns, or a vertical list.
	 */
	protected RecyclerView.LayoutManager layoutManager;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	private Uri exportPhoto(int position, boolean wallpaper) {
		Resources r;
		AssetFileDescriptor afd = null;
		File outputFile = null;
		Uri outputUri = null;
		String assetPath;
		String fileName = "";
		String fileExt = ".jpg";
		String filePath = null;
		String exportPath = "";
		File path;
		
		r = this.getResources();
		
		assetPath = getAssetPath(position);
		
		// An empty path means the photo array has no file for this position, so nothing is
		// exported.
		if (assetPath != "") {
			Uri fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				fileName = fileUri.getLastPathSegment(); // name.jpg
				// The extension keeps its leading dot, taken from the last dot: "a.b.jpg" gives
				// ".jpg".
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				if (wallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileExt = ".jpg";
						fileName = "wallpaper";
					} else {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileExt = ".jpg";
						fileName = "image";
					}
				}
				

				// API 8 and later expose the public Pictures directory; older builds assemble the
				// same location under the external storage root by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tattoo Fonts");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tattoo Fonts");
				}
				
				// Creates the folder, with any missing parents, on the first export.
				if (!path.exists()) {
					path.mkdirs();
				}
				
				exportPath = path.getAbsolutePath();
				if (exportPath != null) {
					filePath = getUniqueFilePath(exportPath, fileName, fileExt);
				}
				
				if (filePath != null) {
					outputUri = Uri.parse(filePath);
					if (outputUri != null) {
						outputFile = new File(outputUri.getPath());
					}
				}
				
				if (outputFile != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed; otherwise
						// it throws an IOException, which lands in the catch below.
						afd = r.getAssets().openFd(assetPath);
						copyAssetToFile(afd, outputFile);
						// notify the media scanner to update
						sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is dropped, so it is neither registered nor offered.
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				
			}
		}
		
		return outputUri;
	}
	
	/**
	 * Maps a position to the asset path by indexing the photo-file array, so the position must lie
	 * inside it. An empty array entry gives "", and "a.jpg" gives the gallery folder prefix
	 * followed by "a.jpg". Context-menu positions come from the adapter's separate index array, so
	 * the two arrays are expected to line up by position.
	 */
	private String getAssetPath(int position) {
		String filePath;
		String assetDir = "Gallery40034/gallery_271988_182190_40034/";
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery40034_photo_files);

		filePath = "";
		if (!"".equals(photoFiles[position])) {
			filePath = assetDir + photoFiles[position];
		}
		
		return filePath;
	}
	
	private static String getUniqueFilePath(String exportPath, String fileName, String fileExt) {
		String uniqueFilePath = "";
		File filePath;
		
		filePath = new File(exportPath, fileName + fileExt);
		
		int copyIndex = 0;
		while(filePath.exists()) {
			copyIndex++;
			filePath = new File(exportPath, fileName + copyIndex + fileExt);
		}

		uniqueFilePath = "file://" + exportPath + File.separator + filePath.getName();
		
		return uniqueFilePath;
	}
	
	/**
	 * Streams the asset into the file through an 8 KB buffer until read returns -1, and closes
	 * both streams in finally. Closing the buffered output flushes it, which is why the caller
	 * only notifies the media scanner after this returns. Errors are logged and rethrown to the
	 * caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File outputFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		
		try {
			byte[] buff = new byte[8192];
			int len = 0;
			

			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			
			while ((len = in.read(buff)) != -1) {
			    out.write(buff, 0, len);
			
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
		    try {
			    if (in != null) { in.close(); }
			    if (out != null) { out.close(); }
		    } catch (IOException e) {
				e.printStackTrace();
				throw e;
		    }
		}
	}

	/**
	 * Does nothing when wallpaper is disabled. On API 9 and later, or when WallpaperHelper asks
	 * for a chooser, it exports the image and hands a MediaStore Uri to a "set as" chooser. Older
	 * builds write the asset stream straight into WallpaperManager.
	 */
	@SuppressWarnings("deprecation")
	private void applyWallpaper(int position) {
		Uri fileUri = null;
		ContentValues v;
		Uri newUri = null;
		Intent in;
		Intent chooseIn;
		String path = "";
		String assetPath = "";
		File file;
		Resources r;
		
		if (wallpaperEnabled) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {
				assetPath = getAssetPath(position);
				if (assetPath != "") {
	
					// wallpaperEnabled is always true inside this branch, so the export is always
					// named "wallpaper" plus the asset's extension.
					fileUri = exportPhoto(position, wallpaperEnabled);
						
					file = new File(fileUri.getPath());
					path = file.getAbsolutePath();
					
					// get the uri through the media store
					Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",  new String[] {path}, null);
			        // If the export path already has a MediaStore row, its id builds the content
			        // Uri (id 42 gives EXTERNAL_CONTENT_URI/42); otherwise a new row is inserted
			        // for the file when it exists on disk.
			        if (cur != null && cur.moveToFirst()) {
			            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
			            newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			        }else if(file.exists()){
			            v = new ContentValues();
			            v.put(MediaStore.Images.Media.DATA, path);
			            newUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
			        }
			        // The cursor is closed whether or not a row was found.
			        if (cur != null) {
			            cur.close();
			        }
	
			        // When neither the lookup nor the insert produced a Uri, no chooser is shown
			        // and no message appears.
			        if (newUri != null) {
						in = new Intent(Intent.ACTION_ATTACH_DATA);
						in.setDataAndType(newUri, "image/*");
		        		in.putExtra("mimeType", "image/*");
		        		// The grant flags let whichever app the user picks open the content Uri.
		        		in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						chooseIn = Intent.createChooser(in, getString(R.string.set_as_chooser_title));
						chooseIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooseIn);
						} catch (ActivityNotFoundException e) {
							// no activity can handle the chooser, fall back to setting the wallpaper directly
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								try{
									if (assetPath != "") {
										try {
											// The flag is raised before setStream so it is already
											// set when the resulting wallpaper-changed broadcast
											// arrives.
											wallpaperPending = true;
											r = this.getResources();
											InputStream ims = r.getAssets().open(assetPath);
									  	    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);	  	    
									        try {
									            myWallpaperManager.setStream(ims);
									        } finally {
									            ims.close();
									        }
									        getActivityTitleForAnalytics();
										} catch (IOException eio) {
											// Cleared on failure so a later wallpaper change made
											// by another app does not show the success toast.
											wallpaperPending = false;
										    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ep){
								
								}
								
							}
						}
					}
				}
			} else {
				// Same direct WallpaperManager write as the chooser fallback above.
				assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						r = this.getResources();
						InputStream ims = r.getAssets().open(assetPath);
				  	    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);	  	    
				        try {
				            myWallpaperManager.setStream(ims);
				        } finally {
				            ims.close();
				        }
				        getActivityTitleForAnalytics();
					} catch (IOException eio) {
						wallpaperPending = false;
					    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}
	
	/**
	 * Reads and clears the outer activity's wallpaperPending, so one direct write gives at most
	 * one success toast; broadcasts arriving while nothing is pending are ignored.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			if(wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Registers the wallpaper receiver before building the grid; onDestroy undoes this
	 * registration.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		if (themeIndex == -1){
			themeIndex = PreferenceReader.readDefaultMode(this);
		}
		
		setToolbarTitle(R.string.Gallery40034_activity_title);
		// Initialize recycler view        
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if (recyclerView != null) {
            //display size is used to calculate the size of the thumbnails
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Display.getWidth and getHeight are the deprecated calls covered by the method's
            // SuppressWarnings.
            Display display = wm.getDefaultDisplay();

            /**
             * start with the smaller of a third of the display width and a third of the display height
             */
            thumbSize = Math.min((display.getWidth() / 3), display.getHeight() / 3);

            //Calculate number of columns to divide screen horizontally into
            columnCount = display.getWidth() / thumbSize;
            // Rounds the column count up so the columns span the full width, then shrinks
            // thumbSize to fit. A 1080x1920 display gives size 360 and 3 columns (3 equals 3.0, no
            // increment). A 1920x1080 display gives 1920/360 = 5, but 5 < 5.33, so 6 columns of
            // 320.
            if (columnCount < (double)display.getWidth() / thumbSize)
                columnCount++;

            //Calculate thumbnail size to fill out full screen
            thumbSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

	        // layoutType is fixed at 1, so the grid branch is the one normally taken; unknown
	        // values fall back to a list.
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
	        photoAdapter = new PhotoAdapter(this);
	        
	        // Spacing is only applied through the decoration in grid mode.
	        float spacing = 4.0F;
	        if (this.layoutType == 1){
	        	recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
	        }

	        recyclerView.setAdapter(photoAdapter);
	    }
        
        findViewById(R.id.contentAdLayout);
        AdHelper.init();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Unregisters the receiver that onCreate registered; unregistering a receiver that was never
	 * registered would throw IllegalArgumentException.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery40034_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/**
	 * The menu item id carries the adapter position set in onCreateContextMenu, and the group id
	 * picks the action: 1 sets the wallpaper, 3 shares, 2 does nothing. Other groups, and an id of
	 * -1 (no adapter position), go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = true;
		int actionId = item.getItemId();
		
		Intent in;
		String fileName;
		
		if (actionId != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
					   	permissionRequestCode = 2;
					    selectedPosition = actionId;
					    // Storage permission is checked first because the wallpaper path writes
					    // the exported image to external storage.
					    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					    	// should we show an explanation?
					        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					        	// Show an explanation to the user *asynchronously* -- don't block
					            // this thread waiting for the user's response! After the user
					            // sees the explanation, try again to request the permission.
					            String promptMessage = getString(R.string.file_save_permission_request);
					            
					        	DialogInterface.OnClickListener promptClickListener = new DialogInterface.OnClickListener() {
					                @Override
					                public void onClick(DialogInterface dialog, int which) {
					                    switch (which){
					                    case DialogInterface.BUTTON_POSITIVE:
					                    	 ActivityCompat.requestPermissions(Gallery40034.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					                    	break;

					                    case DialogInterface.BUTTON_NEGATIVE:
					                        break;
					                    }
					                }
					            };
					            new android.support.v7.app.AlertDialog.Builder(this).setMessage(promptMessage).setPositiveButton(android.R.string.ok, promptClickListener).setNegativeButton(android.R.string.cancel, promptClickListener).create().show();
					        } else {
					            // No explanation needed, we can request the permission.
					            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
					        }
					    }else{
					    	// Permission is already held, so the wallpaper is applied right away
					    	// for the stored position.
					    	applyWallpaper(selectedPosition);	
					    }
					}
					break;
				case 2:
					break;
				case 3:
					if (shareEnabled) {
						in = null;
						if (shareEnabled) {
							in = new Intent(Intent.ACTION_SEND);
							in.setType("image/jpeg");
							// Sharing does not export anything: the stream extra is a content Uri
							// built from the provider authority followed by the asset path, and it
							// is skipped when the position has no asset.
							fileName = getAssetPath(actionId);
							if (fileName != "") {
								in.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.renreria.tattoo.fonts.provider.FileAssetProvider/" + fileName));
								in = Intent.createChooser(in, getString(R.string.share_using));
							} else {
								in = null;
							}
							
							if (in != null) {
								startActivity(in);
							}
						}
					}
					break;
				default:
					isHandled = super.onContextItemSelected(item);
				break;
			}
		} else {
			isHandled = super.onContextItemSelected(item);
		}
	
		return isHandled;
	}
	
	/**
	 * Resumes the wallpaper action only for request code 2 with a granted first result. A denial,
	 * or an empty result array from a cancelled request, leaves things as they were.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	        	
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	applyWallpaper(selectedPosition);
	                
	                return;
	            }
	            break;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	}

	/**
	 * Reads the index file names once, when constructed; the item count is that array's length,
	 * and each row is bound by asset path through the shared ImageCache.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageCache = null;
		int fileArrayId = R.array.Gallery40034_photo_index_files;
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(fileArrayId);
		private final LayoutInflater inflater;
		private Context context;

		public PhotoAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(this.context);
		}

		@Override
		public int getItemCount() {
			return fileNames.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			BitmapDrawable d;
			String imagePath = "";
			final PhotoViewHolder vh = (PhotoViewHolder) holder;

			if (vh != null) {
				if (vh.thumbnail != null ) {
					imagePath = "Gallery40034/gallery_271988_182190_40034/" + fileNames[position];
					ImageRequest request = new ImageRequest(vh.thumbnail, imagePath);
					vh.thumbnail.setTag(imagePath);

					if ((d = imageCache.getDrawable(imagePath, request)) != null) {
						vh.thumbnail.setImageDrawable(d);
						vh.thumbnail.setTag(null);
					}
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view and pass it to your custom view holder
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			RecyclerView.ViewHolder vh = new PhotoViewHolder(v);
			return vh;
        }

		/**
		 * Opens the detail screen on click and builds the wallpaper/share context menu on long
		 * press.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one of its actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Gives every thumbnail the square size computed in onCreate.
					LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(pms);
				}
			}

			@Override
			public void onClick(View view) {
				// -1 is returned when the holder has no current adapter position; it is passed on
				// unchanged.
				int clickPos = getAdapterPosition();
				Context context = Gallery40034.this;
				Class<?> clazz;
				Intent in;
				try {
					// The detail activity is loaded by name; if that class is absent, the click
					// does nothing.
					clazz = Class.forName("com.renreria.tattoo.fonts.Gallery40034_Content");
					in = new Intent(context, clazz);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					in.putExtra("index_position", clickPos);
					ActivityLauncher.launch((Activity) context, in);
				} catch (ClassNotFoundException e) {
					
				}
			}
			
			@Override
	        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Stores the position as the item id and the action as the group id, which
				// onContextItemSelected decodes.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
	        }
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static helper with the "material" mode string.
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Candidate parent activities come from a string-array resource, so navigation targets can
		// change without code changes.
		String[] parentClassNames = getResources().getStringArray(R.array.activity_000_classes);
		return parentClassNames;
	}
}
