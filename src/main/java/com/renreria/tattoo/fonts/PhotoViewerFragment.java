/*
 * Shows one image in a zoomable PhotoView, with a title and an HTML caption in a sliding panel.
 * newInstance packs the path, texts and initial caption state into arguments and puts the image
 * cache in a static field. onCreate reads the arguments back, and onCreateView builds the view,
 * asks the cache for the drawable and sets the panel. The caption state is saved and restored
 * under the argument key.
 */
package com.renreria.tattoo.fonts;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewerFragment extends Fragment 
{
	String filename;
	PhotoView photoView = null;
	/**
	 * Static, so the loader passed to the latest newInstance call is used by every instance.
	 */
	private static ImageCache imageLoader = null;
	private boolean contextMenuEnabled = !WallpaperSupport.isWallpaperDisabled();
	private boolean longPressEnabled = true;
	private String title = "";
	private String caption = "";
	private boolean captionVisible=true;
	/**
	 * True when the title or the caption is non-empty; the panel expands only when this holds.
	 */
	private boolean hasCaption;
	private boolean pendingCaptionUpdate = false;

	static PhotoViewerFragment newInstance(String path, String labelText, String captionText, boolean initialCaptionVisible, ImageCache imgLoader) 
	{
		PhotoViewerFragment frag = new PhotoViewerFragment();

		Bundle args = new Bundle();
		args.putString("filename", path);
		args.putString("title", labelText);
		args.putString("caption", captionText);
		args.putBoolean("initial_caption_visibiliity", initialCaptionVisible);

		frag.setArguments(args);
			imageLoader=imgLoader;
		return frag;
	}

	/**
	 * Stores the requested state. If the view exists, the panel is expanded only when value is
	 * true and there is a caption, for example value true with empty texts leaves it collapsed.
	 */
	public final void setCaptionVisible(boolean value, boolean animate){
		captionVisible=value;
		
		View v;
		if((v=getView())!=null){
			pendingCaptionUpdate = false;
			SlidingPanel captionHolder = (SlidingPanel) v.findViewById(R.id.textHolder);
			if(captionHolder!=null){
				captionHolder.setExpanded((captionVisible=value)?captionVisible&&hasCaption:value, animate);
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Read the image, texts and caption visibility from the arguments.
		filename = getArguments() != null ? getArguments().getString("filename") : "missing.png";
		title = getArguments() != null ? getArguments().getString("title") : "";
		caption = getArguments() != null ? getArguments().getString("caption") : "";
		// Missing arguments fall back to missing.png, empty texts and a visible caption.
		captionVisible = getArguments() != null ? getArguments().getBoolean("initial_caption_visibiliity") : true;
		
		if(savedInstanceState!=null){
			// Saved state wins over the argument, so a toggle survives recreation.
			captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity",captionVisible);
		}
		
		hasCaption = !(title.equals("") && caption.equals(""));
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater != null ? inflater.inflate(R.layout.fragment_photo_viewer, container, false)
						: null;
		
		if(v==null){
			return v;
		}
		photoView = (PhotoView) v.findViewById(R.id.photo);

		photoView.setBackgroundDrawable(null);
		photoView.setImageDrawable(null);
		
		// Let the pager take over edge swipes only while the image is not zoomed
		photoView.setOnMatrixChangeListener(new com.github.chrisbanes.photoview.OnMatrixChangedListener() {
			
			@Override
			public final void onMatrixChanged(android.graphics.RectF rect) {
				if(photoView!=null){
					// Edge swipes go to the pager only at scale 1, so a zoomed image pans instead
					// of changing page.
					photoView.setAllowParentInterceptOnEdge(photoView.getScale()==1);
				}
			}
		});


		ImageRequest loadRequest = new ImageRequest(photoView, filename);
		// The filename tag stays on the view only when the cache has no drawable yet; a cache hit
		// clears it below.
		photoView.setTag(filename);

		BitmapDrawable internalCopy = imageLoader!=null?imageLoader
				.getDrawable(filename,loadRequest):null;
		if (internalCopy != null) {
			photoView.setImageDrawable(internalCopy);
			photoView.setTag(null);
		}
		
		// longPressEnabled is always true, so the context menu is registered for every fragment
		// whatever isWallpaperDisabled returned.
		if(contextMenuEnabled || longPressEnabled){
			registerForContextMenu(v);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
	
				@Override
				public final boolean onLongClick(View v) {
					getActivity().openContextMenu(v);
					return true;
				}
			});
		}
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		
		if(titleView!=null){
			titleView.setText(title);
		}

		TextView captionView = (TextView) v.findViewById(R.id.caption);
		
		if(captionView!=null){
			// The caption is parsed as HTML, so markup in it is rendered rather than shown as
			// text.
			captionView.setText(Html.fromHtml(caption));
		}
		
		if(savedInstanceState!=null){
			captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity",captionVisible);
		}
		
		SlidingPanel captionHolder = (SlidingPanel) v.findViewById(R.id.textHolder);
		if(captionHolder!=null){
			// Same rule as setCaptionVisible, without animation: expanded only when captionVisible
			// and hasCaption are both true.
			captionHolder.setExpanded((captionVisible=captionVisible)?captionVisible&&hasCaption:captionVisible, false);
		}

		return v;
	}


	@Override
	public void onDestroyView() {
		 // Releases the drawable and the view reference, because the fragment can outlive its
		 // view.
		 if (photoView != null) {
			 photoView.setImageDrawable(null);
			 photoView.setBackgroundDrawable(null);
			 photoView = null;
		 }
		super.onDestroyView();
	}

    @Override
    	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the argument key that onCreate and onCreateView read back.
            outState.putBoolean("initial_caption_visibiliity", captionVisible);
        }
    }
    
	@Override
	public void onStart() 
	{
		super.onStart();

	}
}
