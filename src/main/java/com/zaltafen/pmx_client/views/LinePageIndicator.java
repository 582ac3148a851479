/*
 * Draws a row of line segments for a ViewPager's pages and highlights the selected one. It
 * installs itself as the pager's single page change listener, redraws on each selection, and
 * forwards every callback to one optional outside listener.
 */
package com.zaltafen.pmx_client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line per real page, the current one highlighted; a circular pager's end pages are fakes.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint();
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private boolean mCircular;
	private int mCurrentPage;

	public LinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void enableCircularViewPager() {
		mCircular = true;
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mCurrentPage = viewPager.getCurrentItem();
		// Replaces any listener already set on the pager, so other code must register through
		// setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// setViewPager must be called before the first draw, because mViewPager is read here.
		int count = mViewPager.getAdapter().getCount();
		int current = mCurrentPage;
		if (mCircular && count > 1) {
			count -= 2;
			current = (mCurrentPage - 1 + count) % count;
		}
		float lineWidth = getWidth() / (float) count;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == current ? Color.WHITE : Color.GRAY);
			// Each line spans the middle 80% of its slot, leaving gaps between neighbours.
			canvas.drawLine((i + 0.1f) * lineWidth, getHeight() / 2f, (i + 0.9f) * lineWidth, getHeight() / 2f, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
