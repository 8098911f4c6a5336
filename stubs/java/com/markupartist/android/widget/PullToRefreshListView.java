package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Replacement for the pull-to-refresh list library (stubs/): a ListView that calls its listener
 * when pulled down from its top, and shows its adapter's current data when the refresh completes.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final PullDetector pull = new PullDetector();
	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (pull.endsPull(this, event) && onRefreshListener != null)
			onRefreshListener.onRefresh();
		return super.dispatchTouchEvent(event);
	}

	/** The callers refill their lists in place, so the list is told that its data changed. */
	public void onRefreshComplete() {
		pull.refreshing = false;
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}
}
