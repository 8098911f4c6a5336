/*
 * Supplies ViewPager pages, one per GalleryItem, each a full-size frame in which an image fetched
 * through ImageLoader sits over a spinning ProgressBar. instantiateItem builds a page with
 * getView, adds it to the pager's container and returns the view itself as the page key.
 * isViewFromObject therefore matches by identity, and destroyItem removes that same view. The item
 * list is held rather than copied, so changes to it show up in getCount and getView.
 */
package com.taldalia.android.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.elberex.GalleryItem;

import java.util.ArrayList;

public class GalleryImageAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<GalleryItem> mGalleryImage;
	/**
	 * Must be set before pages are built: each page keeps the listener it was given, so a later
	 * change reaches only pages built afterwards.
	 */
	public View.OnClickListener onClickListener;

	public GalleryImageAdapter(Context c, ArrayList<GalleryItem> items) {
		mContext = c;
		mGalleryImage = items;
	}
	
	@Override
    public int getCount() 
    {
        return mGalleryImage.size();
    }

    public GalleryItem getItem(int position) {
        return mGalleryImage.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
	
	/**
	 * convertView is ignored and a new view tree is built on each call. The progress layer is
	 * added first and the image layer second, so the image is drawn on top and covers the spinner
	 * once a bitmap is set; until then the ImageView holds no bitmap and the spinner shows
	 * through.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		relativeLayout.setGravity(Gravity.CENTER);
		
		LinearLayout linearLayoutImage = new LinearLayout(mContext);
		linearLayoutImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutImage.setGravity(Gravity.CENTER);

		ImageView i = new ImageView(mContext);
		// Both cache flags are false: a hit in memory or on external storage is still used, but a
		// fresh download is stored in neither.
		ImageLoader.getInstance().load(i, mGalleryImage.get(position).imageUrl, false, false);
		i.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutImage.addView(i);
		
		LinearLayout linearLayoutProgress = new LinearLayout(mContext);
		linearLayoutProgress.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		linearLayoutProgress.setGravity(Gravity.CENTER);
		ProgressBar p = new ProgressBar(mContext);
		p.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		linearLayoutProgress.addView(p);
		
		relativeLayout.addView(linearLayoutProgress);
		relativeLayout.addView(linearLayoutImage);
		relativeLayout.setOnClickListener(onClickListener);
		return relativeLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as its key.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
	    container.removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
	    View v = getView(position, null, container);
	    container.addView(v);
	    return v;
	}
}
