package com.renreria.tattoo.fonts;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Gallery40033 extends AndromoActivity {
	/**
	 * A helper class for locating a parent activity to this activity  
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	
 	/**
	 * The Adapter that populates the photo index grid
	 */
	PhotoAdapter photoAdapter;
 
	protected RecyclerView recyclerView;
	
	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Value read on startup; -1 while it is not yet initialized.
	 */
	int galleryId = -1;
	
	private int cachedIndex = -1;
	
	/**
	 * True when setting photos as wallpaper is offered.
	 */
	private boolean wallpaperSupported = !WallpaperSupport.isWallpaperDisabled();
	
	/**
	 * True when sharing photos is offered.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Set while a wallpaper is being set through the WallpaperManager,
	 * so that the receiver can confirm it to the user.
	 */
	private boolean wallpaperSetPending = false;
	
	/**
	 * Receiver for when the wallpaper changes, used to display a toast
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * The edge length of a thumbnail in the grid.
	 */
	private int thumbnailSize = 0;

	/**
	 * The column count of the grid, computed from the display width.
	 */
	private int columnCount = 0;

	/**
	 * 0 for a list layout, 1 for a grid layout.
	 */
	private int layoutType = 1;
	
	/**
	 * The position of the photo selected from the context menu.
	 */
	private int selectedItemId;
	
	/**
	 * When permissions need to be granted by the user, the results are returned via
	 * {@link #onRequestPermissionsResult(int, String[], int[])}. This variable holds the
	 * request code of the action that is waiting for the permission.
	 */
	int pendingAction;

	/**
	 * Copies a pack item to the 'Tattoo Fonts' folder, and returns a URI
	 * that is for sharing. The file name is the raw asset name followed by
	 * the asset's extension, or "image.jpg" if the asset name is null or empty.
	 * <p>
	 * If the destination folder doesn't exist it will be created, and 
	 * if two files with the same name are copied to the same folder, 
	 * the name will be differentiated by appending a number to the end. 
	 * 
	 * @param index the position of the item in the index array
	 * @param isForWallpaper if true the file is named 'wallpaper'  
	 * 
	 * @return the URI of the copied image
	 */
	private Uri copyAssetToPictures(int index, boolean isForWallpaper) {
		File copy = null;
		Uri output = null;
		String name = "";
		String path = "";
		String extension = "";
		File outputFolder = null;
		String sourcePath = getAssetPath(index);

		if (sourcePath != "") {
			Uri uri = Uri.parse(sourcePath);
			
			if (uri != null) {
				path = uri.getLastPathSegment();
				name = "image";
				// The extension keeps its dot: "photo.png" gives ".png".
				extension = path.substring(path.lastIndexOf("."));

				// Wallpaper copies share one base name, so each new copy gets the next free number
				// from uniqueFileUri.
				if (isForWallpaper) {
					// Wallpaper copies are always named 'wallpaper'
					name = "wallpaper";
					
					if (! (path == null || "".equals(path))) {
						extension = path.substring(path.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
				} else {
					if (! (path == null || "".equals(path))) {
						name = path;
					} else {
						extension = ".jpg";
					} 
				}
				
				// getExternalStoragePublicDirectory exists only from API 8, so older devices build
				// the Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputFolder = new File(
							Environment.getExternalStoragePublicDirectory( 
									Environment.DIRECTORY_PICTURES
									), 
							File.separator + "Tattoo Fonts"
							);
				} else {
					outputFolder = new File(Environment.getExternalStorageDirectory() 
							+ File.separator 
							+ "Pictures" 
							+ File.separator 
							+ "Tattoo Fonts"
							);
				}

                // The folder must exist before uniqueFileUri checks names in it and the copy is
                // written.
                if (!outputFolder.exists()) {
                    outputFolder.mkdirs();
                }

                path = outputFolder.getAbsolutePath();

                if (path != null) {
                    output = Uri.parse(uniqueFileUri(path, name, extension));
                }
				
				if (output != null) {
					copy = new File(output.getPath());
				}
				
				if (copy != null) {
					try {
						// The asset is opened by its path inside the assets folder, the same
						// string getAssetPath returns.
						copyStream(getResources().getAssets().openFd(sourcePath), copy);
						// Ask the media scanner to index the new file so the MediaStore lookup in
						// setImageAsWallpaper can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, output));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is dropped, so it is neither registered nor offered.
						copy.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return output;
	}

	/**
	 * Returns the full asset file name (including the 
	 * extension) for the given index, or 
	 * "" if the entry is empty. 
	 * 
	 * @param index position in the photo index list
	 * 
	 * @return the asset name at the given position
	 */
	private String getAssetPath(int index) {
		String path = "";

		String[] fileList = getResources().getStringArray(
				R.array.Gallery40033_photo_files
				);
		
		// Callers pass adapter positions, which come from the photo_index_files array, so this
		// array must list the same photos in the same order.
		if (!"".equals(fileList[index])) {
			path = "Gallery40033/" 
					+ "gallery_271988_182190_40033" 
					+ "/" 
					+ fileList[index];	
		} 

		return path;
	}

	/**
	 * Returns a unique file path for the given file name in the parent path. If a file
	 * with the same name already exists, the file name is modified by appending an incremented 
	 * number until no duplicate exists.
	 * 
	 * @param parent - the parent folder of the file
	 * @param first - the file name
	 * @param ext - file extension, which will be appended as the last segment
	 * 
	 * @return a unique file name path
	 */
	private static String uniqueFileUri(String parent, String first, String ext) {
		int count = 0;
		String name = first + ext;
		File holder = new File(parent, name);
		
		while (holder.exists()) {
			// Numbering starts at 1: if "wallpaper.jpg" exists, "wallpaper1.jpg" and then
			// "wallpaper2.jpg" are tried until a name is free.
			name = first + ++count + ext;
			holder = new File(parent , name);
		}
		
		String path = "file://" + parent + File.separator + name;
		
		return path;
	}

	/**
	 * Uses buffered streams to copy the given asset file to the given File location. 
	 * 
	 * @param assetFd the source data stream
	 * @param dst the destination file
	 * 
	 * @throws IOException 
	 */
	private static void copyStream (AssetFileDescriptor assetFd, File dst) throws IOException {
		int length = 0;
		byte[] buffer = new byte[8192];
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			
			// read returns -1 at end of stream; only the bytes actually read are written.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy failed. A failure while closing is
			// rethrown like one during the copy.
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

	
	/**
	 * <p>Sets the given index image as the wallpaper. On old devices the 
	 * Wallpaper Manager is used directly; otherwise the image is copied to the
	 * 'Pictures/Tattoo Fonts' directory and offered to a chooser. If no activity 
	 * can be found that can handle the chooser intent, a fallback picker or the 
	 * Wallpaper Manager is used.
	 * 
	 * @param index position of the photo file in the asset file array
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setImageAsWallpaper(int index) {
		if (wallpaperSupported) {
			Uri dst = null;

			// On devices below API 9, unless the chooser is preferred, the asset stream goes
			// straight to WallpaperManager without a copy on disk.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && 
					!WallpaperHelper.useSetAsChooser()
					) {
				// set the wallpaper directly on devices with api < 9
				String src = getAssetPath(index);

				if (src != "") {
					try {
						// Set the flag before setStream because the wallpaper-changed broadcast
						// arrives afterwards, and the receiver only shows its toast while the flag
						// is set. It is cleared on failure so no success toast follows.
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(src);
						try {
							WallpaperManager.getInstance(this).setStream(is);	
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperSupported) {
				// Copy the image and let the user pick the app that sets it
				String src = getAssetPath(index);

				if (src != "") {
					File image = null;
					// The copy is always made under the 'wallpaper' name here, because
					// wallpaperSupported is true in this branch.
					Uri output = copyAssetToPictures(index, wallpaperSupported);
					image = new File(output.getPath());
					String imagePath = image.getAbsolutePath();    

					ContentResolver resolver = getContentResolver();        
					Cursor cursor = resolver.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] { MediaStore.Images.ImageColumns._ID }, 
							MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[] { imagePath }, 
							null
							);

					// Look the copy up by its file path so an existing MediaStore row is reused
					// instead of inserting a second one.
					if (cursor != null && cursor.moveToFirst()) {
						// A file with this path already exists, so return it's URI
						int id = cursor.getInt(cursor.getColumnIndex(
								MediaStore.MediaColumns._ID
								));

						dst = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								String.valueOf(id)
								);

					} else if (image.exists()) {
						// A file exists but the media store doesn't know about it
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						dst = resolver.insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								values
								);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (dst != null) {
						Intent wallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaper.setDataAndType(dst, "image/*");
						wallpaper.putExtra("mimeType", "image/*");
						// Lets whichever app the user picks read the content URI.
						wallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						wallpaper = Intent.createChooser(wallpaper, getString(R.string.set_as_chooser_title));
						wallpaper.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try {
							startActivity(wallpaper);	
						} catch (ActivityNotFoundException e) {
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								// We can't launch a wallpaper picker, so use the 
								// Wallpaper Manager if the image is valid.   
								try {
									if (src != "") {
										try {
											wallpaperSetPending = true;
											InputStream is = getResources().getAssets().open(src);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException manualEx) {
											wallpaperSetPending = false;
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
		}
	}
	
	@Override 
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery40033_activity_title);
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
	public String[] getParentClassNamesArray () {
		return getResources().getStringArray(
				R.array.activity_000_classes
				);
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		
		// The item id carries the adapter position. -1 is RecyclerView.NO_POSITION, so such items
		// are passed to the superclass.
		if (id != -1) {
			handled = true;
			
			// Group ids match the ones given in onCreateContextMenu: 1 is wallpaper and 3 is
			// share.
			switch (item.getGroupId()) {
			case 1: 
				// Photo wallpaper menu
				if (wallpaperSupported) {
					// The request code 2 is matched in onRequestPermissionsResult. The position is
					// kept because the result arrives in a later callback.
					pendingAction = 2;
					selectedItemId = id;
	  				
					// Writing the copy to shared Pictures needs WRITE_EXTERNAL_STORAGE. The
					// wallpaper is set at once only when it is already granted.
					if (ContextCompat.checkSelfPermission(
									this, 
									Manifest.permission.WRITE_EXTERNAL_STORAGE
									) != PackageManager.PERMISSION_GRANTED
							) {
			    		 
			    		 if (ActivityCompat.shouldShowRequestPermissionRationale(
										    				this,
										    				Manifest.permission.WRITE_EXTERNAL_STORAGE
										    				)
										    				) {
			    			// Show a message to the user and explain
			    			String rationale =  getString(R.string.file_save_permission_request);
			    			
			    			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			    				@Override
			    				public final void onClick(DialogInterface dialog, int which) {
			    					switch (which) {
			    					case DialogInterface.BUTTON_POSITIVE:
			    						// Uses the stored pendingAction as the request code, so
			    						// the result is routed to the same case as a direct
			    						// request.
			    						ActivityCompat.requestPermissions(
			    								Gallery40033.this, 
			    								new String[]{
			    										Manifest.permission.WRITE_EXTERNAL_STORAGE
			    										
			    								}, 
			    								pendingAction
			    								);
			    					default:
			    						break;
			    					}
			    				}
			    			};
			    			
			    			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
			    			.setMessage(rationale)
			    			.setPositiveButton(android.R.string.ok, onClickListener)
			    			.setNegativeButton(android.R.string.cancel, onClickListener);
			    			
			    			builder.create().show();
			    		} else {
			    			// No explanation needed, just request the permission
			    			ActivityCompat.requestPermissions(
			    					this,
			    					new String[]{
			    							Manifest.permission.WRITE_EXTERNAL_STORAGE
			    					},
			    					2
			    					);
			    		}
			    	} else {
			    		 setImageAsWallpaper(selectedItemId);	
			    	}
				}

				break;
			case 2: 
				// Photo set menu
				break;
			case 3: 
				// Photo share menu
				if (shareEnabled) {
					Intent result = null;
					
					if (shareEnabled) {	
						result = new Intent(Intent.ACTION_SEND);
						result.setType("image/jpeg");
						String path = getAssetPath(id);

						if (path != "") {
							// Sharing does not copy the file: the receiver gets a content URI on
							// this app's asset provider whose path is the asset path.
							result.putExtra(Intent.EXTRA_STREAM, 
									Uri.parse(
											"content://" 
													+ "com.renreria.tattoo.fonts.provider.FileAssetProvider" 
													+ "/" 
													+ path
													)
											);

							result = Intent.createChooser(result, getString(R.string.share_using));
						} else {
							result = null;
						}					
					} 

					if (result != null) {
						startActivity(result);
					}
				}

				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(wallpaperReceiver, filter);
		
		// Read only while galleryId still holds its -1 "not initialized" value.
		if (galleryId == -1) {
			galleryId = PreferenceReader.readDefaultMode(this);
		}
		
		setToolbarTitle(R.string.Gallery40033_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		
		if (recyclerView != null) {
			// Set up the adapter
		    Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// The cell edge starts as a third of the shorter screen side. On a 1080x1920 display,
			// min(360, 640) gives 360.
			thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);	
			// Integer division can drop a partial column. For a width of 1000 and a size of 333
			// this gives 3.
			columnCount = defaultDisplay.getWidth() / thumbnailSize;

			// Round the column count up when the width does not divide evenly. For 1000 / 333.0 =
			// 3.003 the count becomes 4, while 1080 / 360 stays at 3.
			if (columnCount < (double)defaultDisplay.getWidth() / thumbnailSize) {
				columnCount += 1;
			}

			// The thumbnail size is now taken as a dimension of the layout
			thumbnailSize = defaultDisplay.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// Any value other than 0 or 1 falls back to a list.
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
			
			// Spacing is added only for the grid layout.
			if (layoutType == 1) {
				GridSpacingDecoration decoration = new GridSpacingDecoration(this, 4.0F);
				recyclerView.addItemDecoration(decoration);
			}

			recyclerView.setAdapter(photoAdapter);  
		}
		
		//Content Ads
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
    	unregisterReceiver(wallpaperReceiver);
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause () {
	    super.onPause();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		 // If request is cancelled, the result arrays are empty.
		 switch (requestCode) {
		 case 2: {
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 setImageAsWallpaper(selectedItemId);
			 } 

			 break;
		 }
		 default:
			 super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		 }
	}
	
	@Override
	protected void onResume () {
	    super.onResume();
	}
	
	@Override
	protected void onStart () {
		super.onStart();
	}

	@Override
	protected void onStop () {
	    super.onStop();
	}

    @Override
	protected void setContentView() {
   		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Provides the photo thumbnails of the index grid
	 */
	public final class PhotoAdapter 
	extends RecyclerView.Adapter {

		/**
		 * A view holder for each entry in the grid adapter, which contains a 
		 * single ImageView.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder 
		implements View.OnClickListener, 
		View.OnCreateContextMenuListener {

			/**
			 * The thumbnail in the photo index grid view
			 */
			ImageView thumbnail = null;

			/**
			 * A simple view holder which allows us to have direct
			 * access to an entry view in the grid until recycled.
			 * 
			 * @param view - the view which this object holds
			 */
			public PhotoViewHolder(View view) {
				super(view);

				view.setOnClickListener(this);

				// Only offer a context menu when at least one of its actions is enabled.
				if (wallpaperSupported || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					// Square cells sized from thumbnailSize, which onCreate sets before the
					// adapter exists.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);  
				}
			}

			/* (non-Javadoc)
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
			@Override
			public final void onClick(View view) {
				int index = getAdapterPosition();
				Intent intent = null;
				
				try {
					// The detail activity is looked up by name. If it is not present, a tap does
					// nothing.
					Class<?> cls = Class.forName("com.renreria.tattoo.fonts.Gallery40033_Content");
					
					intent = new Intent(Gallery40033.this, cls);
					// CLEAR_TOP reuses an existing detail activity in the task instead of stacking
					// another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The detail activity receives the tapped position under "index_position".
					intent.putExtra("index_position", index);
					ActivityLauncher.launch(Gallery40033.this, intent);
				} catch (ClassNotFoundException cnfe) {
				}
			}

			/* (non-Javadoc)
			 * OnCreateContextMenuListener#onCreateContextMenu(ContextMenu, View, ContextMenuInfo)
			 */
			@Override
			public final void onCreateContextMenu(
					ContextMenu menu, 
					View view, 
					ContextMenu.ContextMenuInfo info) {
				// The position becomes the menu item id and is read back in onContextItemSelected.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if (wallpaperSupported) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				} 
				
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		// This save reference to the context can cause memory leaks!
		private Context context = null;
		
		/**
		 * The image cache class to get thumbnails from.
		 */
		private ImageCache imageCache = null;
		private final LayoutInflater inflater; 
		int fileArrayResId = R.array.Gallery40033_photo_index_files;
		Resources resources = getResources();
		String[] photoFiles = resources.getStringArray(fileArrayResId);

		/**
		 * @param context the context which this adapter will access
		 */
		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		/**
		 * Every entry in an index adapter gets a holder, therefore
		 * it returns the same size as {@link #getItemCount()}      
		 */
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}
		
		/* (non-Javadoc)
		 * @see android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			
			if (viewHolder != null) {
				if (viewHolder.thumbnail != null) {
					// the path to the thumbnail asset
					String absolutePath = "Gallery40033/gallery_271988_182190_40033/" + photoFiles[position];

					// Save a reference to the image request so that it is
					// accessible from the task. 
					ImageRequest request = new ImageRequest(viewHolder.thumbnail, absolutePath);
					// The tag is set before the cache lookup and cleared on a hit, so a non-null
					// tag marks a view that is still waiting for this path.
					viewHolder.thumbnail.setTag(absolutePath);
					BitmapDrawable cachedIcon = imageCache.getDrawable(absolutePath, request);

					// If the icon is already cached, just set the view image now.
					if (cachedIcon != null) {
						viewHolder.thumbnail.setImageDrawable(cachedIcon);
						viewHolder.thumbnail.setTag(null);
					} 
				}
			} 
		}

		/**
		 * Creates a view holder containing an inflated grid entry.    
		 *  
		 * @param parent the parent view
		 * @param viewType the type of the resource that will be created
		 * 
		 * @return a new {@link PhotoViewHolder}
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, 
				int viewType) {
        	// create a new view
			View root = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false); 
        	RecyclerView.ViewHolder viewHolder = new PhotoViewHolder(root);
	        return viewHolder;
		}

	}
	
	/**
	 * Receiver for the wallpaper change, confirms a wallpaper set 
	 * through the wallpaper manager. 
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only wallpaper changes this activity started are confirmed. Changes made elsewhere
			// pass silently.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
