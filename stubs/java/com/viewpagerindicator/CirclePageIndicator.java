/*
 * Draws fixed-style dots and ignores the scroll offset, unlike the library's indicator, which
 * reads style attributes and slides the fill.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the page indicator library (stubs/): draws one dot per page of the pager it
 * follows, the current one filled, and passes the pager's page events on.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setColor(Color.GRAY);
		pagePaint.setStrokeWidth(2);
		fillPaint.setColor(0xff2e8b3a);
	}

	/** The support library's pager takes a single page listener: this indicator. */
	public void setViewPager(ViewPager view) {
		// The library throws IllegalStateException for a pager without an adapter; this stub
		// accepts it, and onDraw then draws nothing.
		viewPager = view;
		view.setOnPageChangeListener(this);
		currentPage = view.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		float radius = 4 * getResources().getDisplayMetrics().density;
		float step = 3 * radius;
		float x = (getWidth() - (count - 1) * step) / 2;
		for (int i = 0; i < count; i++, x += step)
			canvas.drawCircle(x, getHeight() / 2f, radius, i == currentPage ? fillPaint : pagePaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
