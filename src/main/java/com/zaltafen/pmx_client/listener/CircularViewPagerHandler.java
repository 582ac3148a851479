/*
 * Makes a pager filled by PromotionViewPagerAdapter loop. It tracks the selected page, and when
 * scrolling stops on padding page 0 or on the last page it moves without animation to the real
 * page showing the same cover. The pager must have its adapter by the first idle state, since the
 * jump reads the adapter's count.
 */
package com.zaltafen.pmx_client.listener;

import android.support.v4.view.ViewPager;

/**
 * Once scrolling settles on a fake end page, jumps to its real twin. Hands every call on.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

	private final ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPosition;

	public CircularViewPagerHandler(ViewPager viewPager) {
		mViewPager = viewPager;
		// Page 0 is the fake twin of the last page, so the pager starts at the first real one.
		mCurrentPosition = 1;
		viewPager.setCurrentItem(mCurrentPosition, false);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Jumping only once the pager is idle leaves a running swipe or settle animation
		// undisturbed.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			handleJumpFromFakePage();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	private void handleJumpFromFakePage() {
		int lastPosition = mViewPager.getAdapter().getCount() - 1;
		if (mCurrentPosition == 0) {
			// For example, 3 covers give 5 pages and lastPosition 4; idle on 0 jumps to 3, and
			// idle on 4 jumps to 1, each showing the same cover.
			mViewPager.setCurrentItem(lastPosition - 1, false);
		} else if (mCurrentPosition == lastPosition) {
			mViewPager.setCurrentItem(1, false);
		}
	}
}
