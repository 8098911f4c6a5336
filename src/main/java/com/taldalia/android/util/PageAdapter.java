/*
 * Feeds a ViewPager with one PageFragment per GalleryItem, each built from the item's imageUrl,
 * the adapter's context and its click listener. mContext, mGalleryPages and clickItemListener are
 * public fields set by the caller. getCount reads mGalleryPages, so it must be set before the
 * pager asks for pages.
 */
package com.taldalia.android.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fr.elberex.GalleryItem;

import java.util.List;

public class PageAdapter extends FragmentStatePagerAdapter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public Context mContext;
	public String name;
	public List<GalleryItem> mGalleryPages;
	public View.OnClickListener clickItemListener;
	public PageAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public int getCount() {
		return mGalleryPages.size();
	}

	@Override
	public Fragment getItem(int position) {
		// The base class calls this only for positions with no fragment yet, so pages restored
		// from saved state skip it.
		return PageFragment.newInstance(position, mGalleryPages.get(position).imageUrl, mContext, clickItemListener);
	}

	/**
	 * A page restored from saved state gets back the click listener that only newInstance gave it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PageFragment page = (PageFragment) super.instantiateItem(container, position);
		page.clickItemListener = clickItemListener;
		if (page.getView() != null)
			page.getView().setOnClickListener(clickItemListener);
		return page;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener for it.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}


}
