package com.smartadserver.android.library.ui;

import android.content.Context;

/**
 * Stand-in for the ad server SDK's loading image (stubs/): with no ads there is nothing to show.
 */
public class SASRotatingImageLoader {

	public SASRotatingImageLoader(Context context) {
	}
}
