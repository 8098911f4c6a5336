package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

/**
 * Stand-in for the ad server SDK's ad view (stubs/): ads are not rebuilt here. It only carries the
 * callback type through which a banner reports its ad request.
 */
public abstract class SASAdView extends View {

	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
