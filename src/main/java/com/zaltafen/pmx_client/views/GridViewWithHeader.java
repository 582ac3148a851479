/*
 * A GridView laid over a header view: it reports the first row's offset so the header can follow
 * the scroll, and it passes touches that start above an offset on to the views beneath.
 */
package com.zaltafen.pmx_client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Lies over a header: reports how far its first row has scrolled up and leaves touches above the
 * touch offset to the header.
 */
public class GridViewWithHeader extends GridView {

	// once the first row has left: further up than any header is high
	private static final int SCROLLED_OUT = Integer.MIN_VALUE / 2;

	public interface ScrollCallback {

		void onScrollChanged(int negativeScrollY);
	}

	private ScrollCallback mScrollCallback;
	private int mTouchOffset;

	public GridViewWithHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollCallback(ScrollCallback scrollCallback) {
		mScrollCallback = scrollCallback;
	}

	public void setTouchOffset(int touchOffset) {
		mTouchOffset = touchOffset;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollCallback != null) {
			boolean firstRowShown = getFirstVisiblePosition() == 0 && getChildCount() > 0;
			// For example, a first child top of 40 with top padding 100 reports -60; 0 means the
			// first row sits at its rest position.
			mScrollCallback.onScrollChanged(firstRowShown ? getChildAt(0).getTop() - getPaddingTop() : SCROLLED_OUT);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() < mTouchOffset) {
			// Not taking the down event means the rest of that gesture also skips this grid and
			// goes to the views beneath it.
			return false;
		}
		return super.dispatchTouchEvent(event);
	}
}
