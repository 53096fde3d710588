/*
 * Sets up process-wide services when the app starts: multidex, a global Universal Image Loader
 * configuration, Utils' new-installation handling and Paper storage. It then records itself as the
 * singleton returned by getInstance. Application.onCreate runs before any activity is created, so
 * activities can rely on this setup.
 */
package com.fenrotia.photo.pipcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.fenrotia.photo.pipcamera.effect.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.paperdb.Paper;

public class CollegeApplication extends MultiDexApplication {

	/**
	 * Intent extra key that ChooserActivity reads for an image path to open directly.
	 */
	public final String PIP = "PIP";
	private static final String CREATIVE_SDK_CLIENT_ID = "YOUR_CREATIVE_SDK_CLIENT_ID";
	private static final String CREATIVE_SDK_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";
	private static final String CREATIVE_SDK_REDIRECT_URI = "<YOUR_REDIRECT_URI_HERE>";
	private static CollegeApplication sInstance;

	public static CollegeApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MultiDex.install(this);
		initImageLoader(getApplicationContext());
		Utils.newInstallationFound(this);
		Paper.init(this);
		super.onCreate();

		// Assigned after the setup calls, so anything they reach that calls getInstance() sees
		// null on a fresh process.
		sInstance = this;

	}

	/**
	 * Default options use ARGB_8888 (4 bytes per pixel), a 200 ms fade-in, disk caching, the
	 * progress_animation placeholder while loading and stretched exact scaling; a pool of one
	 * thread loads images one at a time.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(200))
				.cacheOnDisk(true).showImageOnLoading(R.drawable.progress_animation)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.threadPoolSize(1);
		ImageLoader.getInstance().init(config.build());
	}
}
