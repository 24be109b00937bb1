/*
 * Wraps the shared Universal Image Loader singleton with one set of DisplayImageOptions, chosen
 * when the instance is constructed, so each instance loads images with a fixed placeholder,
 * caching and corner-rounding setup. The constructors differ only in how they build those options.
 * show passes the options and the instance's listener to displayImage. showBigIcon and showByHigh
 * pass their own listeners, which resize the ImageView once a bitmap arrives. A static list of
 * already-shown URIs is shared by every instance, so the default listener's fade-in happens once
 * per URI for the whole process.
 */
package com.android.jiajuol.commonlib.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.jiajuol.commonlib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderManager {
	
	/**
	 * Set by every constructor and read by all three display methods; memory caching, disk caching
	 * and EXIF orientation handling are on in every variant.
	 */
	DisplayImageOptions options;
	/**
	 * Default listener, used only by show; the listener constructor swaps it out, which drops the
	 * first-display fade-in.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Static, so the once-per-URI fade-in is tracked across every instance; entries are only ever
	 * added, so the list grows by one per distinct URI faded in.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Default setup: a square loading shape while fetching, the failed-image drawable for an empty
	 * URI or an error, and a RoundedBitmapDisplayer with radius 0, so corners stay square.
	 */
	public ImageLoaderManager(){
		options = 
				new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shape_photo_square_loading)
				.showImageForEmptyUri(R.drawable.photo_rectangle_loading_failed)
				.showImageOnFail(R.drawable.photo_rectangle_loading_failed)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
	}
	
	public ImageLoaderManager(int loading_failed){
		// -1 means no placeholder drawables at all; any other value is used as the drawable
		// resource for loading, empty URI and failure alike. Neither branch sets a displayer, so
		// the builder's default one is used.
		if(loading_failed==-1){
			options = 
					new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
		}else{
			options = 
					new DisplayImageOptions.Builder()
					.showImageOnLoading(loading_failed)
					.showImageForEmptyUri(loading_failed)
					.showImageOnFail(loading_failed)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
		}
	}
	
	/**
	 * Same -1 rule as the one-argument constructor, but both branches round corners by radius
	 * pixels; in the -1 branch the nulls pick the Drawable overloads of the builder setters.
	 */
	public ImageLoaderManager(int loading_failed, int radius){
		if(loading_failed==-1){
			options = 
					new DisplayImageOptions.Builder()
					.showImageOnLoading(null)
					.showImageForEmptyUri(null)
					.showImageOnFail(null)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(radius))
					.build();
		}else{
			options = 
					new DisplayImageOptions.Builder()
					.showImageOnLoading(loading_failed)
					.showImageForEmptyUri(loading_failed)
					.showImageOnFail(loading_failed)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(radius))
					.build();
		}
	}
	
	/**
	 * Chains to the one-argument constructor for the options, then replaces the default listener,
	 * so show reports to the caller's listener instead of fading in.
	 */
	public ImageLoaderManager(int loading_failed, ImageLoadingListener listener){
		this(loading_failed);
		this.animateFirstListener = listener;
	}
	
	/**
	 * Asynchronous: returns at once and the loader sets the bitmap later; a URL shown here for the
	 * first time in the process fades in over 400 ms unless the listener was replaced.
	 */
	public void show(String url, ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
	}
	
	public void showBigIcon(String url, ImageView imageView, final int screenWidth){
		// One params object per call, captured by the callback; these are RelativeLayout params,
		// so this call suits an ImageView whose parent is a RelativeLayout.
		final RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A null bitmap leaves the view's size untouched.
				if(loadedImage==null)return;
				int height = loadedImage.getHeight();
				int width = loadedImage.getWidth();

				int newWidth = screenWidth;

				// Keeps the aspect ratio at full screen width with integer math: an 800x600 bitmap
				// and a screenWidth of 1080 give 600*1080/800 = 810 px high.
				int newHeight = height*screenWidth/width;
				
				ImageView imageView = (ImageView)view;
				imagebtn_params.height = newHeight;
				imagebtn_params.width = newWidth;
				imageView.setLayoutParams(imagebtn_params);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
	}
	
	
	/**
	 * 按照设定的高来设定宽
	 * 
	 * @param url
	 * @param imageView
	 * @param high
	 */
	public void showByHigh(String url, ImageView imageView, final int high) {
		ImageLoader.getInstance().displayImage(url, imageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(loadedImage==null)return;
						int height = loadedImage.getHeight();
						int width = loadedImage.getWidth();

						int newHeight = high;
						// Width is scaled to keep the aspect ratio and rounded down: an 800x600
						// bitmap at high 200 gives 800*200/600 = 266 px.
						int newWidth = width*high/height;

						ImageView imageView = (ImageView) view;
						// LinearLayout params, so this call suits an ImageView inside a
						// LinearLayout; unlike showBigIcon, a new params object is made in each
						// callback.
						LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						imagebtn_params.height = newHeight;
						imagebtn_params.width = newWidth;
						imageView.setLayoutParams(imagebtn_params);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
				});
	}
	
	/**
	 * Fades a bitmap in only the first time its URI completes; later completions of the same URI,
	 * from any instance, show without animation.
	 */
	class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 400);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
