/*
 * Feeds a GridView with cover cells, optionally preceded by one row of blank spacer cells whose
 * height matches a header view drawn behind the grid. When a header is given, its height is read
 * after layout and the grid is redrawn. The grid's scroll callback then moves the header up with
 * the content until it is fully off screen, and passes the offset on to the caller's callback.
 * Positions below the column count are disabled spacers; later positions map to covers shifted by
 * that count. Cover lists are replaced whole, and the refresh that takes no list reloads each
 * shown cover from the database by edition id.
 */
package com.zaltafen.pmx_client.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.adapters.base.BaseDeletableImageAdapter;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.exceptions.CoverNotFoundException;
import com.zaltafen.pmx_client.listener.LayoutPreparedListener;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.utils.UiUtils;
import com.zaltafen.pmx_client.views.GridViewWithHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * With a header, the first row's empty cells span the header, which lies behind them and scrolls.
 */
public class CoversGridAdapter extends BaseDeletableImageAdapter<Cover> {

	private final GridView mGridView;
	private final View mHeaderContainer;
	private List<Cover> mCovers;
	private int mTopOffset;
	/**
	 * Only ever set to true here; once hidden, the spacers stay short for the life of the adapter.
	 */
	private boolean mHeaderHidden;
	/**
	 * With a header, this must be set before the first scroll, since onScrollChanged calls it
	 * without a null check.
	 */
	private GridViewWithHeader.ScrollCallback mScrollCallback;

	public CoversGridAdapter(GridView gridView, View headerContainer, List<Cover> covers) {
		mGridView = gridView;
		mHeaderContainer = headerContainer;
		mCovers = covers;
		// A null header means no spacer row, and then the grid need not be a GridViewWithHeader.
		if (headerContainer != null) {
			initHeaderContainer();
		}
	}

	private void initHeaderContainer() {
		UiUtils.waitForLayoutPrepared(mHeaderContainer, new LayoutPreparedListener() {

			@Override
			public void onLayoutPrepared(View preparedView) {
				// Spacer heights come from the header height, which is 0 before layout, so the
				// grid redraws once that height is known.
				notifyDataSetChanged();
			}
		});
		((GridViewWithHeader) mGridView).setScrollCallback(new GridViewWithHeader.ScrollCallback() {

			@Override
			public void onScrollChanged(int negativeScrollY) {
				// a hidden header neither scrolls nor takes touches, as when there is none
				if (!mHeaderHidden) {
					// For example, with a header 200 high, a scroll of -50 gives a translation of
					// -50, and -300 is clamped to -200, which keeps the header just out of view.
					mHeaderContainer.setTranslationY(Math.max(negativeScrollY, -mHeaderContainer.getHeight()));
					mScrollCallback.onScrollChanged(negativeScrollY);
				}
			}
		});
	}

	public void setScrollCallback(GridViewWithHeader.ScrollCallback scrollCallback) {
		mScrollCallback = scrollCallback;
	}

	/**
	 * Extra height added to every spacer, including when the header is hidden.
	 */
	public void setTopOffset(int topOffset) {
		mTopOffset = topOffset;
	}

	public void hideHeaderContainer() {
		// Spacers shrink to mTopOffset; the header view's own visibility is not changed here.
		mHeaderHidden = true;
		notifyDataSetChanged();
	}

	// a cell whose image url is unchanged loads no image again
	public void setCovers(List<Cover> covers) {
		mCovers = covers;
		notifyDataSetChanged();
	}

	public void refreshCoversData(List<Cover> covers) {
		setCovers(covers);
	}

	public void refreshCoversDataExceptImages(List<Cover> covers) {
		setCovers(covers);
	}

	public void refreshCoversDataExceptImages() {
		List<Cover> covers = new ArrayList<Cover>();
		// Each cover is read again so that state shown in getStateResId, such as downloaded or
		// purchased, reflects database changes; the order of mCovers is kept.
		for (Cover cover : mCovers) {
			try {
				covers.add(DatabaseHelper.getCover(cover.mEditionId));
			} catch (CoverNotFoundException e) {
				// a cover that is gone leaves the grid
			}
		}
		setCovers(covers);
	}

	public void updateViewsExceptImages() {
		refreshCoversDataExceptImages();
	}

	private int getHeaderSpaceCount() {
		// One full row of spacers; with 3 columns, positions 0 to 2 are spacers.
		return mHeaderContainer == null ? 0 : mGridView.getNumColumns();
	}

	@Override
	public int getCount() {
		// For example, 3 columns and 10 covers give 13 positions.
		return getHeaderSpaceCount() + mCovers.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 columns, position 5 maps to cover index 2; spacers return null.
		return isEnabled(position) ? mCovers.get(position - getHeaderSpaceCount()) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return position >= getHeaderSpaceCount();
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled spacer views away from cover positions and cover cells away
		// from spacers.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isEnabled(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isEnabled(position)) {
			View space = convertView != null ? convertView : new View(parent.getContext());
			// mHeaderContainer is non-null here, because spacer positions exist only when a header
			// was given.
			int height = (mHeaderHidden ? 0 : mHeaderContainer.getHeight()) + mTopOffset;
			space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			return space;
		}
		View view = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.covers_grid_item, parent, false);
		Cover cover = (Cover) getItem(position);
		NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.covers_grid_item_image);
		// This image is shown while the cover image loads and when no url is set.
		imageView.setDefaultImageResId(R.drawable.cover_default);
		imageView.setImageUrl(cover.mImageUrl, PMXApplication.getImageLoader());
		((TextView) view.findViewById(R.id.covers_grid_item_title)).setText(cover.mTitle);
		((TextView) view.findViewById(R.id.covers_grid_item_state)).setText(getStateResId(cover));
		return view;
	}

	/**
	 * Order of precedence: delete mode, then downloaded, then purchased, then new, then none.
	 */
	private int getStateResId(Cover cover) {
		if (isDeleteModeEnabled()) {
			return R.string.cover_state_tap_to_delete;
		} else if (cover.mEditionJsonUrl != null) {
			return R.string.cover_state_downloaded;
		} else if (cover.mPurchased) {
			return R.string.cover_state_purchased;
		}
		return cover.mNew ? R.string.cover_state_new : R.string.cover_state_none;
	}
}
