package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.taldalia.android.util.ImageLoader;

/**
 * Replacement for the thumbnail adapter library (stubs/): wraps a list adapter and, in each row it
 * shows, fills the ImageViews with the given ids from the image URL in their tag, through the
 * app's image cache. Rows and positions are the wrapped adapter's.
 */
public class ThumbnailAdapter extends BaseAdapter {

	private final ListAdapter wrapped;
	private final ImageLoader cache;
	private final int[] imageIds;

	public ThumbnailAdapter(Activity activity, ListAdapter wrapped, ImageLoader cache, int[] imageIds) {
		this.wrapped = wrapped;
		this.cache = cache;
		this.imageIds = imageIds;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		for (int id : imageIds) {
			View image = row.findViewById(id);
			if (image instanceof ImageView && image.getTag() instanceof String)
				cache.load((ImageView) image, (String) image.getTag(), true, false);
		}
		return row;
	}
}
