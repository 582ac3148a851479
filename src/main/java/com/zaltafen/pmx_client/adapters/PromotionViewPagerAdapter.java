/*
 * Supplies one fragment per promoted cover to a view pager, choosing the fragment style from a
 * branding string. It pads the pages so CircularViewPagerHandler can wrap around: with n covers,
 * page i shows cover (i - 1 + n) % n.
 */
package com.zaltafen.pmx_client.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltafen.pmx_client.fragments.promotion.PromotionViewPagerCoverAsBackgroundItemFragment;
import com.zaltafen.pmx_client.fragments.promotion.PromotionViewPagerCoverBlurredItemFragment;
import com.zaltafen.pmx_client.fragments.promotion.PromotionViewPagerCoverItemFragment;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.Branding;

import java.util.List;

/**
 * With two or more covers, a fake copy of the last cover comes first and of the first last.
 */
public class PromotionViewPagerAdapter extends FragmentStatePagerAdapter {

	private final Context mContext;
	private final List<Cover> mCovers;

	public PromotionViewPagerAdapter(Context context, FragmentManager fragmentManager, List<Cover> covers) {
		super(fragmentManager);
		mContext = context;
		mCovers = covers;
	}

	@Override
	public Fragment getItem(int position) {
		// For example, with 3 covers there are 5 pages, and pages 0 to 4 show covers 2, 0, 1, 2,
		// 0; with one cover, page 0 is that cover.
		Cover cover = mCovers.get(hasFakePages() ? (position - 1 + mCovers.size()) % mCovers.size() : position);
		// Any other or missing style falls back to the plain cover fragment below.
		String itemStyle = Branding.getString("promotion_item_style");
		if ("blurred".equals(itemStyle)) {
			return PromotionViewPagerCoverBlurredItemFragment.instantiateWithCover(mContext, cover);
		} else if ("background".equals(itemStyle)) {
			return PromotionViewPagerCoverAsBackgroundItemFragment.instantiateWithCover(mContext, cover);
		}
		return PromotionViewPagerCoverItemFragment.instantiateWithCover(mContext, cover);
	}

	private boolean hasFakePages() {
		return mCovers.size() > 1;
	}

	@Override
	public int getCount() {
		return hasFakePages() ? mCovers.size() + 2 : mCovers.size();
	}

	/**
	 * The real cover count, for callers that must leave out the two padding pages.
	 */
	public int getCountWithoutFakePages() {
		return mCovers.size();
	}
}
