package com.taldalia.android;

import com.taldalia.android.util.ImageLoader;

/**
 * The app's Application: it gives OrientationManager its Context and hands the image cache to the
 * lists' thumbnail adapters.
 */
public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();
		OrientationManager.context = this;
	}

	public ImageLoader getCache() {
		return ImageLoader.getInstance();
	}
}
