package com.markupartist.android.widget;

import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * Part of the pull-to-refresh lists' replacement (stubs/): tells when a touch pulls a list down
 * from its top, and keeps the list refreshing until the caller says the refresh is complete.
 */
class PullDetector {

	/** How far, in dp, the finger must travel down for a pull. */
	private static final float PULL_DP = 60;

	private float downY = -1;
	boolean refreshing;

	/** True when this event ends a pull that starts a refresh. */
	boolean endsPull(AbsListView list, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean atTop = list.getFirstVisiblePosition() == 0
					&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
			downY = atTop ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = downY < 0 ? 0 : event.getY() - downY;
			downY = -1;
			if (!refreshing && pulled > PULL_DP * list.getResources().getDisplayMetrics().density) {
				refreshing = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		return false;
	}
}
