package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Stand-in for the ad server SDK's banner (stubs/): there is no ad server here, so every request
 * answers that no ad came, and the screens hide the banner.
 */
public class SASBannerView extends SASAdView {

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
			AdResponseHandler handler) {
		handler.adLoadingFailed(new Exception("No ad for page " + pageId));
	}

	public void onDestroy() {
	}
}
