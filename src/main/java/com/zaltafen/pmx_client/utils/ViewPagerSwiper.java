/*
 * Advances a ViewPager by one page every interval with a smooth scroll, using a runnable that
 * reposts itself on a Handler until it is removed.
 */
package com.zaltafen.pmx_client.utils;

import android.os.Handler;
import android.support.v4.view.ViewPager;

public class ViewPagerSwiper {

	private final ViewPager mViewPager;
	private final int mIntervalMs;
	/**
	 * Bound to the looper of the thread that builds the swiper; each start posts its own chain,
	 * and removeCallbacks drops them all.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mSwipe = new Runnable() {

		@Override
		public void run() {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
			mHandler.postDelayed(this, mIntervalMs);
		}
	};

	public ViewPagerSwiper(ViewPager viewPager, int intervalMs) {
		mViewPager = viewPager;
		mIntervalMs = intervalMs;
	}

	public void startSwipingInfinitely() {
		mHandler.postDelayed(mSwipe, mIntervalMs);
	}

	public void stopSwiping() {
		mHandler.removeCallbacks(mSwipe);
	}

	public void resetTimeIntervall() {
		// Removing first drops any pending swipe, so the next one comes a full interval after this
		// call.
		stopSwiping();
		startSwipingInfinitely();
	}
}
