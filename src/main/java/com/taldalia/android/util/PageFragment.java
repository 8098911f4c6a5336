/*
 * Shows one ViewPager image page. newInstance stores the URL in the arguments Bundle, onCreate
 * reads it back, and onCreateView builds a frame where an ImageView loaded through ImageLoader
 * lies over a centred ProgressBar. Clicks on the frame go to clickItemListener.
 */
package com.taldalia.android.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PageFragment extends Fragment
{
	/**
	 * Shared by newInstance and onCreate; the URL survives a restore only through this key.
	 */
	private static final String URL_KEY = "url_key";
	String imageUrl;
	Context mContext;
	View.OnClickListener clickItemListener;
	/**
	 * page is unused. Only the URL goes into the arguments Bundle; the context and listener are
	 * plain fields, so a fragment recreated from saved state gets only the URL, then its
	 * activity as context and, from PageAdapter, the listener.
	 */
	public static Fragment newInstance(int page, String imageUrl, Context context, View.OnClickListener clickListener)
	{
		PageFragment pageFragment = new PageFragment();
		Bundle args = new Bundle();
		args.putString(URL_KEY, imageUrl);
		pageFragment.mContext = context;
		pageFragment.setArguments(args);
		pageFragment.clickItemListener = clickListener;
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (getArguments() != null) 
		{
			// imageUrl stays null when the fragment has no arguments.
			imageUrl = bundle.getString(URL_KEY);
		}
		// A page restored from saved state has no context of its own: it takes its activity's.
		if (mContext == null)
			mContext = getActivity();
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// mContext is non-null here because onCreate falls back to the activity.
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		relativeLayout.setGravity(Gravity.CENTER);
		
		LinearLayout linearLayoutImage = new LinearLayout(mContext);
		linearLayoutImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutImage.setGravity(Gravity.CENTER);

		ImageView i = new ImageView(mContext);
		// With both cache flags false, a hit in memory or on external storage is used, but a
		// download is kept in neither.
		ImageLoader.getInstance().load(i, imageUrl, false, false);
		i.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutImage.addView(i);
		
		LinearLayout linearLayoutProgress = new LinearLayout(mContext);
		linearLayoutProgress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutProgress.setGravity(Gravity.CENTER);
		ProgressBar p = new ProgressBar(mContext);
		p.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutProgress.addView(p);
		
		// The progress layer goes first and the image second, so the image draws over the spinner
		// and hides it once a bitmap is set.
		relativeLayout.addView(linearLayoutProgress);
		relativeLayout.addView(linearLayoutImage);
		// For a view that already exists, PageAdapter.instantiateItem sets the listener again.
		relativeLayout.setOnClickListener(clickItemListener);
		return relativeLayout;
	}
}
