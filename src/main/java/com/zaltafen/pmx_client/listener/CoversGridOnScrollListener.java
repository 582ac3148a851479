/*
 * Watches the covers grid and, when the user's own scroll reaches the last cell, asks the matching
 * updater for the next page of covers, showing a progress view while the request runs. Three flags
 * guard each request: a touch move must have happened since the last one, only one request may run
 * at a time, and paging for a category stops after a page changes nothing. The updater reports
 * back through the UpdateListener callbacks, each of which ends loading, and a stored page also
 * posts CoversUpdatedEvent. The listener must also be set as the grid's touch listener, or
 * mUserScrolled never becomes true.
 */
package com.zaltafen.pmx_client.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.updaters.CategoryCoversUpdater;
import com.zaltafen.pmx_client.updaters.CoversUpdater;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ottoevents.CoversUpdatedEvent;

/**
 * Loads the next page when the user has scrolled to the end in ALL or CATEGORIES; a page that adds
 * nothing ends the paging of that category.
 */
public class CoversGridOnScrollListener implements AbsListView.OnScrollListener, View.OnTouchListener,
		UpdateListener<CoversContainer> {

	private final View mProgressBar;
	private Category mCategory;
	private FilterMode mFilterMode;
	private boolean mUserScrolled;
	private boolean mLoading;
	private boolean mLastPageReached;

	public CoversGridOnScrollListener(View progressBar, Category category, FilterMode filterMode) {
		mProgressBar = progressBar;
		mCategory = category;
		mFilterMode = filterMode;
	}

	public void updateListener(Category category, FilterMode filterMode) {
		// Switching category resets paging; a filter change within the same category keeps the
		// last-page state.
		if (category.mId != mCategory.mId) {
			mLastPageReached = false;
		}
		mCategory = category;
		mFilterMode = filterMode;
	}

	public void setFilterMode(FilterMode filterMode) {
		mFilterMode = filterMode;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mUserScrolled = true;
		}
		// Returning false leaves the event for the grid, so scrolling still works.
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the position alone decides, in onScroll
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, 13 items with the first visible at 6 and 7 visible give 13 >= 13. An empty
		// grid never counts as at the end.
		boolean endReached = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Only ALL and CATEGORIES request further pages; DOWNLOADED and PURCHASED never trigger a
		// request.
		boolean pagedFilterMode = mFilterMode == FilterMode.ALL || mFilterMode == FilterMode.CATEGORIES;
		if (endReached && pagedFilterMode && mUserScrolled && !mLoading && !mLastPageReached) {
			requestNextPage();
		}
	}

	private void requestNextPage() {
		mLoading = true;
		// Cleared so an onScroll caused by the new rows cannot start another request without a
		// fresh touch move.
		mUserScrolled = false;
		mProgressBar.setVisibility(View.VISIBLE);
		// Category 0, the all-covers entry, uses CoversUpdater; other categories use
		// CategoryCoversUpdater, and each request builds a new updater.
		CoversUpdater updater = mCategory.mId == 0 ? new CoversUpdater(mCategory, this) : new CategoryCoversUpdater(mCategory, this);
		updater.requestNextPage();
	}

	@Override
	public void onJsonParsed(CoversContainer parsedObject) {
	}

	@Override
	public void onDatabaseUpdated(CoversContainer updatedObject) {
		finishLoading();
		EventBusProvider.getInstance().post(new CoversUpdatedEvent());
	}

	@Override
	public void onDatabaseUpdateFailed() {
		finishLoading();
	}

	@Override
	public void onResponseFailed(String description) {
		finishLoading();
	}

	@Override
	public void onNothingDidChange() {
		finishLoading();
		// Only this outcome stops paging; failures leave it open, so a later scroll retries.
		mLastPageReached = true;
	}

	private void finishLoading() {
		mLoading = false;
		mProgressBar.setVisibility(View.GONE);
	}
}
