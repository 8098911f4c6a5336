package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Replacement for the pull-to-refresh expandable list library (stubs/): an ExpandableListView that
 * calls its listener when pulled down from its top, and shows its adapter's current data when the
 * refresh completes.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final PullDetector pull = new PullDetector();
	private OnRefreshListener onRefreshListener;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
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

	/**
	 * An adapter may keep no data-set observers, so the list reads it again by setting it anew,
	 * with the same groups expanded.
	 */
	public void onRefreshComplete() {
		pull.refreshing = false;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		boolean[] expanded = new boolean[adapter.getGroupCount()];
		for (int i = 0; i < expanded.length; i++)
			expanded[i] = isGroupExpanded(i);
		setAdapter(adapter);
		for (int i = 0; i < expanded.length; i++)
			if (expanded[i])
				expandGroup(i);
	}
}
