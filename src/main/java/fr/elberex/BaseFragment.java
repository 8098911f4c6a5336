/*
 * Base fragment carrying a banner ad. initBannerView finds the banner in the given view and builds
 * a response handler that shows the banner when an ad loads and hides it on failure, posting each
 * change through runOnUiThread. loadBannerAd must follow initBannerView; it does nothing while no
 * banner was found.
 */
package fr.elberex;

import android.support.v4.app.Fragment;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;

public class BaseFragment extends Fragment {

	SASBannerView mBannerView;
	SASAdView.AdResponseHandler bannerResponseHandler;

	protected void initBannerView(View view) {
		mBannerView = (SASBannerView) view.findViewById(R.id.banner);

		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			@Override
			public void adLoadingCompleted(final SASAdElement el) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBannerView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void adLoadingFailed(final Exception e) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBannerView.setVisibility(View.GONE);
					}
				});
			}
		};
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on initBannerView having set mBannerView; the banner is destroyed after the
		// fragment's own onDestroy.
		mBannerView.onDestroy();
	}

	protected void loadBannerAd() {
		if (mBannerView != null) {
			mBannerView.loadAd(35827, "245218", 12290, true, "", bannerResponseHandler);
		}
	}
}
