/*
 * Shares one lazily created Universal Image Loader across the app. getImageLoader configures and
 * initializes it on its first call, using the calling Activity's application context. loadImage
 * posts each display request to the UI thread, with the shared mAnimate listener attached.
 */
package com.lordeLio.inSave.Util;

import android.app.Activity;
import android.widget.ImageView;

import com.lordeLio.inSave.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageUtil {
	
	/**
	 * Shows ic_loading while an image loads or when its URI is empty, and ic_error when loading
	 * fails. Images are cached in memory but not on disk, and EXIF orientation is applied.
	 */
	public static DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_loading)
	.showImageForEmptyUri(R.drawable.ic_loading)
	.showImageOnFail(R.drawable.ic_error)
	.cacheInMemory(true)
	.cacheOnDisc(false)
	.considerExifParams(true)
	.build();
	public static Util.AnimateFirstDisplayListener mAnimate =  new Util.AnimateFirstDisplayListener();
	static ImageLoaderConfiguration mConfig;
	static ImageLoader mImageLoader = null;
	
	public static ImageLoader getImageLoader(Activity act) {
		if(mImageLoader == null) {
			// Only the application context goes into the configuration, together with five worker
			// threads and mDisplayOptions as the default options.
			mConfig = new ImageLoaderConfiguration.Builder(
					act.getApplicationContext()).threadPoolSize(5)
					.defaultDisplayImageOptions(mDisplayOptions).build();
			mImageLoader = ImageLoader.getInstance();
			mImageLoader.init(mConfig);
		}
		return mImageLoader;
	}
	
	public static void loadImage(final Activity act,final ImageView iv,final String url,boolean listner) {
		
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getImageLoader(act).displayImage(url, iv, mAnimate);
			}
		});
	}
}
