/*
 * Shows a grid of covers for the current filter (all, downloaded, purchased or one category), with
 * an optional promotion pager header above the grid. Every refresh path (filter or category
 * change, event bus events, return from the reader, deletion) reads covers through getCovers using
 * the current mFilterMode and mSelectedCategoryId, so those two fields must be set before a
 * refresh. Each onResume and each filter or category change decides whether to show the header by
 * comparing the promoted-cover count with the header's current state. Once the header is laid out,
 * its measured height drives the kiosk filter title's position and the grid's touch offset as the
 * grid scrolls. Event bus registration happens in onResume and unregistration in onPause, and
 * deleting a downloaded edition runs as a background task that refreshes the grid when it
 * finishes.
 */
package com.zaltafen.pmx_client.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.adapters.CoversGridAdapter;
import com.zaltafen.pmx_client.adapters.PromotionViewPagerAdapter;
import com.zaltafen.pmx_client.adapters.base.BaseDeletableImageAdapter;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.enums.ToolbarAdapterType;
import com.zaltafen.pmx_client.exceptions.CategoryNotFoundException;
import com.zaltafen.pmx_client.exceptions.CoverNotFoundException;
import com.zaltafen.pmx_client.exceptions.EditionNotFoundException;
import com.zaltafen.pmx_client.fragments.base.BaseDeletableGridFragment;
import com.zaltafen.pmx_client.listener.CircularViewPagerHandler;
import com.zaltafen.pmx_client.listener.CoversGridOnScrollListener;
import com.zaltafen.pmx_client.listener.LayoutPreparedListener;
import com.zaltafen.pmx_client.listener.UpdateListener;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.updaters.CategoryCoversUpdater;
import com.zaltafen.pmx_client.updaters.CoversUpdater;
import com.zaltafen.pmx_client.utils.ActivityLauncher;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.InstanceStateHelper;
import com.zaltafen.pmx_client.utils.NetworkHelper;
import com.zaltafen.pmx_client.utils.ProgressDialogHelper;
import com.zaltafen.pmx_client.utils.UiUtils;
import com.zaltafen.pmx_client.utils.Utils;
import com.zaltafen.pmx_client.utils.ViewPagerSwiper;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.inappbilling.AmazonInAppBillingHelper;
import com.zaltafen.pmx_client.utils.inappbilling.InAppBillingHelper;
import com.zaltafen.pmx_client.utils.io.FileHelper;
import com.zaltafen.pmx_client.utils.ottoevents.CoversUpdatedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.DownloadCanceledEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDidNotChangeEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadCancelledEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadFinishedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionParsedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.OpenCoverEvent;
import com.zaltafen.pmx_client.views.GridViewWithHeader;
import com.zaltafen.pmx_client.views.LinePageIndicator;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CoversFragment extends BaseDeletableGridFragment<Cover> {
	
	private static final String LOG_TAG = CoversFragment.class.getSimpleName();
	private static final String BUNDLE_KEY_FILTER_MODE_NAME = "bundle_key_filter_mode_name";
	private static final String BUNDLE_KEY_CATEGORY_ID = "bundle_key_category_id"; 
	
	/**
	 * Auto-swipe interval of the promotion pager in milliseconds (15 seconds); each manual page
	 * scroll restarts it through handleViewPagerOnScroll.
	 */
	public static final int PROMOTION_HEADER_SWIPE_INTERVALL = 15000;
	/**
	 * 45 density-independent pixels converted to pixels once, when the class loads; for example 90
	 * px at density 2.0.
	 */
	public static final int COVERS_TOP_OFFSET = (int)(45 * PMXApplication.getDisplayMetrics().density);
	
	/**
	 * onActivityResult compares against this code to refresh the covers after the reader closes,
	 * whatever the result code.
	 */
	public static final int REQUEST_CODE_OPEN_READER = 1001;
	
	private CoversGridAdapter mGridAdapter;
	/**
	 * Together with mSelectedCategoryId, this selects which DatabaseHelper query getCovers runs;
	 * category 0 goes with ALL, as showCoversOfCategory sets it.
	 */
	private FilterMode mFilterMode;
	private long mSelectedCategoryId;
	
	private View mLayout;
	private RelativeLayout mPromotionHeader;
	private ViewPagerSwiper mViewPagerSwiper;
	private PromotionViewPagerAdapter mPromotionAdapter;
	private View mKioskFilterTitle;
	private int mPromotionHeaderHeight;
	private CoversGridOnScrollListener mOnScrollListener;

	/**
	 * These defaults apply only when no arguments are set; initArguments overwrites both in
	 * onCreate.
	 */
	public CoversFragment() {
		super(R.layout.covers_fragment, R.id.covers_grid);
		mSelectedCategoryId = 0;
		mFilterMode = FilterMode.ALL;
	}

	/**
	 * The arguments are read back in onCreate, so filterModeName must be the exact name of a
	 * FilterMode constant, or Enum.valueOf throws when the fragment is created.
	 */
	public static CoversFragment instantiateWithArgs(Context context, String filterModeName, long categoryId) {
		CoversFragment newFragment = (CoversFragment)instantiate(context, CoversFragment.class.getName());
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_FILTER_MODE_NAME, filterModeName);
		args.putLong(BUNDLE_KEY_CATEGORY_ID, categoryId);
		newFragment.setArguments(args);
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initArguments();
	}

	private void initArguments() {
		Bundle arguments = getArguments();
		if(arguments != null) {
			String filterModeName = arguments.getString(BUNDLE_KEY_FILTER_MODE_NAME);
			// An unknown name throws IllegalArgumentException and a null name throws
			// NullPointerException, both from onCreate.
			mFilterMode = FilterMode.valueOf(filterModeName);
			mSelectedCategoryId = arguments.getLong(BUNDLE_KEY_CATEGORY_ID);
		}
	}
	
	@Override
	protected void initViews(View view) {
		super.initViews(view);
		
		// Kept so later lookups of the header, pager, indicator and progress bar can search this
		// fragment's own layout.
		mLayout = view;
		
		tryInitOnScrollListener();
	}

	/**
	 * If the category is not in the database, no scroll listener is set here;
	 * handleUpdateOnScrollListener creates one later, after a covers update succeeds or reports no
	 * change.
	 */
	private void tryInitOnScrollListener() {
		try {
			Category selectedCategory = DatabaseHelper.getCategory(mSelectedCategoryId);
			initOnScrollListener(selectedCategory);
		} catch (CategoryNotFoundException e) {
			Log.e(LOG_TAG, ":: tryInitOnScrollListener ::" + e.getMessage());
		}
	}

	private void initOnScrollListener(Category category) {
		View progressBar = mLayout.findViewById(R.id.covers_fragment_pagination_progress_bar);
		// One object serves as both scroll and touch listener, so pagination state and touch
		// handling share the same category and filter.
		mOnScrollListener = new CoversGridOnScrollListener(progressBar, category, mFilterMode);
		mGridView.setOnScrollListener(mOnScrollListener);
		mGridView.setOnTouchListener(mOnScrollListener);
	}
	
	/**
	 * The first matching case wins: initialise, hide, rebuild the pager, or only show the title.
	 * For example, with 3 promoted covers, header hidden, mode ALL and no phone in landscape, the
	 * header is built and the grid adapter rebuilt; with the header showing 2 real pages and 3
	 * promoted covers now stored, only the pager is rebuilt.
	 */
	private void handlePromotionHeaderVisibility() {
		List<Cover> promotedCovers = DatabaseHelper.getPromotedCovers();
		int amount = promotedCovers.size();
		if(shouldInitPromotionHeader(amount)) {
			initPromotionHeader(promotedCovers);
			// The adapter is rebuilt so CoversGridAdapter receives the header container just
			// found; the one built in onActivityCreated received whatever mPromotionHeader held
			// then, null on first creation.
			initCoversGridAdapter();
		}
		else if(shouldHidePromotionHeader(amount)) {
			handleHidePromotionHeaderIfNeeded();
		}
		else if(shouldUpdatePromotionHeader(amount)) {
			initPromotionViewPager(promotedCovers);
		}
		else {
			showKioskFilterTitleIfPossible();
		}
	}
	
	private boolean shouldInitPromotionHeader(int promotedCoversAmount) {
		return (	promotedCoversAmount > 0
					&& !isPromotionHeaderVisible()
					&& mFilterMode != FilterMode.DOWNLOADED
					&& !isLandscapeOnPhone());
	}
	
	/**
	 * Small or normal screens in landscape count as a phone in landscape, where
	 * shouldInitPromotionHeader never builds the header.
	 */
	private boolean isLandscapeOnPhone() {
		return (Utils.isSmallScreen(mContext) || Utils.isNormalScreen(mContext)) && Utils.isDeviceInLandscape();
	}
	
	private void initPromotionHeader(List<Cover> promotedCovers) {
		handleSetPromotionHeaderStubVisible();
		mPromotionHeader = (RelativeLayout)mLayout.findViewById(R.id.covers_grid_promotion_header_container);
		mPromotionHeader.setVisibility(View.VISIBLE);
		// Top padding is set to zero so the header sits directly at the top of the grid.
		mGridView.setPadding(mGridView.getPaddingLeft(), 0, mGridView.getPaddingRight(), mGridView.getPaddingBottom());
		initPromotionViewPager(promotedCovers);
		applyKioskFilterTitlePosition();
		// Passes the pager height as a scroll value. While mPromotionHeaderHeight is still 0,
		// before the layout callback runs, the resulting touch offset equals the pager height.
		setGridViewTouchOffsetIfNeeded(getPromotionViewPagerHeight());
	}
	
	/**
	 * A missing stub is tolerated; the stub is made visible only when it is found, before the
	 * container lookup that follows.
	 */
	private void handleSetPromotionHeaderStubVisible() {
		View stub = mLayout.findViewById(R.id.covers_grid_promotion_header_stub);
		if(stub != null) {
			stub.setVisibility(View.VISIBLE);
		}
	}

	private void initPromotionViewPager(List<Cover> promotedCovers) {
		ViewPager viewPager = (ViewPager)mLayout.findViewById(R.id.covers_grid_promotion_header_view_pager);
		// A new adapter is created on every call. The offscreen limit keeps up to five pages on
		// each side of the current one alive.
		mPromotionAdapter = new PromotionViewPagerAdapter(mContext, getChildFragmentManager(), promotedCovers);
		viewPager.setAdapter(mPromotionAdapter);
		viewPager.setOffscreenPageLimit(5);
		
		handleShowLinePageIndicator(viewPager, promotedCovers.size());
	}
	
	/**
	 * The indicator and auto-swiping are used only with more than one page. A single page hides
	 * the indicator and discards the swiper, so a later pager with several pages creates a fresh
	 * one.
	 */
	private void handleShowLinePageIndicator(ViewPager viewPager, int amount) {
		if(amount > 1) {
			initLinePageIndicator(viewPager);
		}
		else disableLinePageIndicator();
	}

	private void initLinePageIndicator(ViewPager viewPager) {
		CircularViewPagerHandler circularViewPagerHandler = new CircularViewPagerHandler(viewPager);
		LinePageIndicator viewIndicator = (LinePageIndicator)mLayout.findViewById(R.id.covers_grid_promotion_view_pager_indicator);
		viewIndicator.setVisibility(View.VISIBLE);
		viewIndicator.enableCircularViewPager();
		viewIndicator.setViewPager(viewPager);
		viewIndicator.setOnPageChangeListener(circularViewPagerHandler);
	    handleSwipePromotionViewPagerInfinitely(viewPager, circularViewPagerHandler);
	}

	private void handleSwipePromotionViewPagerInfinitely(ViewPager viewPager, CircularViewPagerHandler circularViewPagerHandler) {
		// While a swiper exists, no new swiper or page-change listener is created; only
		// disableLinePageIndicator clears it.
		if(mViewPagerSwiper == null) {
			mViewPagerSwiper = new ViewPagerSwiper(viewPager, PROMOTION_HEADER_SWIPE_INTERVALL);
			mViewPagerSwiper.startSwipingInfinitely();
			
			circularViewPagerHandler.setOnPageChangeListener(createPromotionViewPagerOnPageChangeListener());
		}
	}
	
	private ViewPager.OnPageChangeListener createPromotionViewPagerOnPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) { }
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				handleViewPagerOnScroll();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) { }
			
		};
	}
	
	private void handleViewPagerOnScroll() {
		// Any pager scroll, including the swiper's own, restarts the auto-swipe interval.
		if(mViewPagerSwiper != null)
			mViewPagerSwiper.resetTimeIntervall();
	}

	private void disableLinePageIndicator() {
		LinePageIndicator viewIndicator = (LinePageIndicator)mLayout.findViewById(R.id.covers_grid_promotion_view_pager_indicator);
		viewIndicator.setVisibility(View.GONE);
		if(mViewPagerSwiper != null)
			mViewPagerSwiper.stopSwiping();
		mViewPagerSwiper = null;
	}
	
	private void applyKioskFilterTitlePosition() {
		// The header height is unknown until layout. The callback stores it and then positions and
		// shows the title, so the scroll and touch calculations use 0 as the height until then.
		UiUtils.waitForLayoutPrepared(mPromotionHeader, new LayoutPreparedListener() {
			
			@Override
			public void onLayoutPrepared(View preparedView) {
				mPromotionHeaderHeight = preparedView.getHeight();
				
				applyKioskFilterTitlePositionToHeaderContainer();
				showKioskFilterTitleIfPossible();
			}
		});
	}
	
	private void applyKioskFilterTitlePositionToHeaderContainer() {
		if(isPromotionHeaderVisible()) {
			setKioskFilterTitlePosition(mPromotionHeaderHeight);
		}
	}
	
	private boolean isPromotionHeaderVisible() {
		return (mPromotionHeader != null && mPromotionHeader.getVisibility() == View.VISIBLE);
	}
	
	private void setKioskFilterTitlePosition(int topMargin) {
		if(mKioskFilterTitle != null) {
			UiUtils.setTopMargin(mKioskFilterTitle, topMargin);
		}
	}
	
	private void showKioskFilterTitleIfPossible() {
		if(mKioskFilterTitle != null)
			showKioskFilterTitle();
	}
	
	private void showKioskFilterTitle() {
		// Posting the change defers it to the UI thread's queue, after the pending layout work.
		mKioskFilterTitle.post(new Runnable() {
			
			@Override
			public void run() {
				mKioskFilterTitle.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * getResources needs the fragment to be attached. When it is not, the fallback is 300 dp
	 * scaled by density, for example 600 px at density 2.0.
	 */
	private int getPromotionViewPagerHeight() {
		return isAdded()
				? getResources().getDimensionPixelSize(R.dimen.promotion_view_pager_height)
				: (int)(300 * PMXApplication.getDisplayMetrics().density);
	}

	/**
	 * The adapter is wrapped for the swing-in animation; the grid receives the wrapper, while
	 * mGridAdapter stays available for direct refresh calls.
	 */
	private void initCoversGridAdapter() {
		List<Cover> covers = getCovers();
		mGridAdapter = new CoversGridAdapter(mGridView, mPromotionHeader, covers);
		mGridAdapter.setScrollCallback(createGridScrollCallback());
		mGridAdapter.setTopOffset(COVERS_TOP_OFFSET);
		initSwingBottomInAnimation();
	}

	private GridViewWithHeader.ScrollCallback createGridScrollCallback() {
		return new GridViewWithHeader.ScrollCallback() {
			
			@Override
			public void onScrollChanged(int negativeScrollY) {
				setKioskFilterTitleTranslationY(negativeScrollY);
				setGridViewTouchOffsetIfNeeded(negativeScrollY);
			}
			
		};
	}
	
	/**
	 * While the header is partly visible, the title moves with the scroll; past that point it is
	 * pinned at minus the header height. With a 400 px header, a scroll of -150 gives -150, and a
	 * scroll of -500 gives -400.
	 */
	private void setKioskFilterTitleTranslationY(int negativeScrollY) {
		if(mKioskFilterTitle != null) {
			int translation = isPromotionHeaderScrolledIn(negativeScrollY)
									? negativeScrollY
									: -mPromotionHeaderHeight;
			
			mKioskFilterTitle.setTranslationY(translation);
		}
	}
	
	private boolean isPromotionHeaderScrolledIn(int negativeScrollY) {
		return -negativeScrollY <= mPromotionHeaderHeight;
	}
	
	/**
	 * The touch offset is the still-visible part of the header. With a 400 px header, a scroll of
	 * -150 gives 250 and a scroll of -400 gives 0; past -400 the offset is not updated.
	 */
	private void setGridViewTouchOffsetIfNeeded(int negativeScrollY) {
		if(isPromotionHeaderScrolledIn(negativeScrollY)) {
			int currentHeaderHeight = mPromotionHeaderHeight + negativeScrollY;
			if(currentHeaderHeight <= 0)
				currentHeaderHeight = 0;
			
			setGridViewTouchOffset(currentHeaderHeight);
		}
	}
	
	private void setGridViewTouchOffset(int touchOffset) {
		if(mGridView instanceof GridViewWithHeader) {
			GridViewWithHeader gridView = (GridViewWithHeader)mGridView;
			gridView.setTouchOffset(touchOffset);
		}
	}
	
	/**
	 * DOWNLOADED mode always takes this branch, even when the header is already hidden, so the
	 * update and show-title branches are never reached in that mode.
	 */
	private boolean shouldHidePromotionHeader(int promotedCoversAmount) {
		return (promotedCoversAmount == 0 && isPromotionHeaderVisible()) || mFilterMode == FilterMode.DOWNLOADED;
	}
	
	private void handleHidePromotionHeaderIfNeeded() {
		if(isPromotionHeaderVisible()) {
			handleHidePromotionHeader();
		}
	}

	/**
	 * The header is hidden, the touch offset and title margin reset to 0, the title shown, and
	 * then the adapter told; mGridAdapter must already exist, as it does after onActivityCreated.
	 */
	private void handleHidePromotionHeader() {
		mPromotionHeader.setVisibility(View.GONE);
		setGridViewTouchOffset(0);
		setKioskFilterTitlePosition(0);
		showKioskFilterTitle();
		mGridAdapter.hideHeaderContainer();
	}
	
	/**
	 * Compares the pager's real page count, excluding fake pages, with the stored promoted covers.
	 * A null adapter means no pager was built, so there is nothing to update.
	 */
	private boolean shouldUpdatePromotionHeader(int promotedCoversAmount) {
		return mPromotionAdapter != null && mPromotionAdapter.getCountWithoutFakePages() != promotedCoversAmount;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initKioskFilterTitle();
		initCoversGridAdapter();
	}

	/**
	 * The title belongs to the activity's layout, not the fragment's. If no activity is attached
	 * it stays null, and every title helper then skips its work.
	 */
	private void initKioskFilterTitle() {
		Activity activity = getActivity();
		if(activity != null) {
			mKioskFilterTitle = activity.findViewById(R.id.kiosk_filter_title);
		}
	}
	
	/**
	 * No state is written, so after recreation only the arguments restore the filter and category;
	 * changes made through setCoversOfFilter or showCoversOfCategory are not kept.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// intentionally left blank
	}

	private List<Cover> getCovers() {
		List<Cover> covers;
		// Any mode not listed here falls back to all covers.
		switch (mFilterMode) {
		case ALL:
			covers = DatabaseHelper.getCovers();
			break;
		case	DOWNLOADED:	
			covers = DatabaseHelper.getDownloadedCovers();
			break;
		case PURCHASED:
			covers = DatabaseHelper.getPurchasedCovers();
			break;
		case CATEGORIES:
			covers = DatabaseHelper.getCoversOfCategory(mSelectedCategoryId);
			break;
		default:
			covers = DatabaseHelper.getCovers();
			break;
		}
		
		return covers;
	}
	
	private void initSwingBottomInAnimation() {
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mGridAdapter);
		swingBottomInAnimationAdapter.setAbsListView(mGridView);
		mGridView.setAdapter(swingBottomInAnimationAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title position is reapplied from the last measured header height before the header
		// state is re-evaluated against the database.
		tryRegisterEventBus();
		applyKioskFilterTitlePositionToHeaderContainer();
		handlePromotionHeaderVisibility();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		tryUnregisterEventBus();
	}
	
	/**
	 * Needs mGridAdapter, which exists only after onActivityCreated.
	 */
	public void refreshCoversDataExceptImages() {
		mGridAdapter.refreshCoversDataExceptImages(getCovers());
	}
	
	@Override
	public BaseDeletableImageAdapter<Cover> getGridAdapter() {
		return mGridAdapter;
	}
	
	@Override
	public void onItemClickToDelete(Cover cover) {
		// Views are updated at once, while the deletion itself may still be running in the
		// background.
		handleDeleteEdition(cover);
		mGridAdapter.updateViewsExceptImages();
	}

	private void handleDeleteEdition(Cover cover) {
		// Deletion starts only when the edition's path is a directory on disk; otherwise delete
		// mode is just switched off.
		String pathToEdition = FileHelper.getPathToEdition(cover.mEditionId);
		boolean isDirectory = FileHelper.isDirectory(pathToEdition);
		if(isDirectory) {
			tryDeleteEditionAsync(cover);
		}
		else {
			disableDeleteMode();
		}
	}

	private void tryDeleteEditionAsync(final Cover cover) {
		showCancelableProgressDialog();
		// tryDeleteEdition runs off the UI thread; onPostExecute runs on it, re-reads the covers,
		// dismisses the dialog and leaves delete mode once no downloaded covers remain.
		Utils.executeBackgroundTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				tryDeleteEdition(cover);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				refreshCoversData();
				dismissProgressDialog();
				checkIfStillCoversLeft();
			}
		});
	}
	
	public void refreshCoversData() {
		mGridAdapter.refreshCoversData(getCovers());
	}
	
	private void tryDeleteEdition(Cover cover) {
		try {
			deleteEdition(cover);
		} catch (EditionNotFoundException e) {
			Log.e(LOG_TAG, ":: tryDeleteEdition ::" + e, e);
		}
	}

	/**
	 * The steps run in order: delete the files, cancel any running download, then remove the
	 * edition JSON URL from the stored cover. An EditionNotFoundException skips the remaining
	 * steps, and tryDeleteEdition logs it.
	 */
	private void deleteEdition(Cover cover) throws EditionNotFoundException {
		FileHelper.deleteFile(FileHelper.getPathToEdition(cover.mEditionId));
		cancelDownloadIfNeeded(cover.mEditionId);
		tryRemoveEditionJsonUrlFromCover(cover);
	}
	
	private void cancelDownloadIfNeeded(long editionId) {
		DownloadManager downloadManager = DownloadManager.getInstance();
		
		if(downloadManager.isDownloadRunning(editionId))
			downloadManager.cancelEditionDownload(editionId);
	}
	
	private void tryRemoveEditionJsonUrlFromCover(Cover cover) {
		try {
			DatabaseHelper.removeEditionJsonUrlFromCover(cover.mEditionId);
		} catch (CoverNotFoundException e) {
			Log.e(LOG_TAG, ":: tryRemoveEditionJsonUrlFromCover ::", e);
		}
	}
	
	private void checkIfStillCoversLeft() {
		// Counts downloaded covers across the whole database, not only those of the selected
		// category.
		if(DatabaseHelper.getDownloadedCoversCount() == 0) {
			disableDeleteMode();
		}
	}

	@Override
	public void onItemClick(Cover cover) {
		handleOpenCover(cover);
	}
	
	private void handleOpenCover(Cover cover) {
		// Opening is refused when the device is offline and the edition is not stored, or when the
		// fragment is detached; both cases show the same no-internet toast.
		if((!NetworkHelper.isNetworkAvailable() && !DatabaseHelper.isEditionInDatabase(cover.mEditionId))
				|| !isAdded()) {
			toastLong(R.string.toast_no_internet_connection);
		}
		else {
			// Records the PAGE toolbar type for the reader before launching it for a result, then
			// marks the cover as no longer new.
			InstanceStateHelper.getInstance().putString("bundle_key_adapter_type_name", ToolbarAdapterType.PAGE.name());
			ActivityLauncher.launchReaderActivityForResult(getActivity(), cover, REQUEST_CODE_OPEN_READER);
			DatabaseHelper.updateCoverNotNew(cover);
		}			
	}
	
	@Override
	public void toggleDeleteMode() {
		// When the branding flag is off, delete mode can never be toggled from here.
		if(Branding.getBoolean("deletion_mode_enabled"))
			toggleDeleteModeIfNeeded();
	}
	
	private void toggleDeleteModeIfNeeded() {
		// Only downloaded covers of the selected category count; with none, the user gets a toast
		// instead of delete mode.
		if(DatabaseHelper.getDownloadedCoversOfCategory(mSelectedCategoryId).size() > 0) {
			super.toggleDeleteMode();
		}
		else {
			toastLong(R.string.toast_no_covers_to_delete);
		}
	}
	
	@Subscribe
	public void onCoversUpdated(CoversUpdatedEvent event) {
		setCovers();
	}

	private void setCovers() {
		// Tolerates calls made before the adapter exists.
		if(mGridAdapter != null)
			mGridAdapter.setCovers(getCovers());
	}
	
	public void showCoversOfCategory(long categoryId) {
		// Category 0 maps to ALL and any other id to CATEGORIES. Local covers are shown at once,
		// and a network update follows whose listener refreshes them again.
		mFilterMode = categoryId == 0 ? FilterMode.ALL : FilterMode.CATEGORIES;
		mSelectedCategoryId = categoryId;
		
		setCovers();
		tryRequestCoversUpdateIfNetwork();
		handlePromotionHeaderVisibility();
	}
	
	private void tryRequestCoversUpdateIfNetwork() {
		if(NetworkHelper.isNetworkAvailable()) {
			tryRequestCoversUpdate();
		}
	}

	private void tryRequestCoversUpdate() {
		try {
			Category selectedCategory = DatabaseHelper.getCategory(mSelectedCategoryId);
			requestCoversUpdate(selectedCategory);
		} catch (CategoryNotFoundException e) {
			Log.e(LOG_TAG, ":: tryRequestCoversUpdate ::" + e.getMessage());
		}
	}

	private void requestCoversUpdate(Category category) {
		// Id 0 uses the general covers updater; any other id uses the category-specific updater.
		if(category.mId == 0) {
			new CoversUpdater(category, createUpdateListener(category)).requestUpdate();
		}
		else {
			new CategoryCoversUpdater(category, createUpdateListener(category)).requestUpdate();
		}		
	}
	
	private UpdateListener<CoversContainer> createUpdateListener(final Category category) {
		// Every callback except onJsonParsed dismisses a showing progress dialog. A successful
		// update re-reads covers, ensures a scroll listener exists and refreshes billing products
		// only for the Amazon helper; failures show a toast.
		return new UpdateListener<CoversContainer>() {

			@Override
			public void onJsonParsed(CoversContainer parsedObject) {
			}

			@Override
			public void onDatabaseUpdated(
					CoversContainer updatedObject) {
				setCovers();
				handleUpdateOnScrollListener(category);
				refreshAmazonIabProductsIfNeeded();
				dismissProgressDialogIfNeeded();
			}

			@Override
			public void onDatabaseUpdateFailed() {
				toastLong(R.string.toast_error_persisting_covers_failed);
				dismissProgressDialogIfNeeded();
			}

			@Override
			public void onResponseFailed(String description) {
				toastLong(R.string.toast_error_fetching_covers, description);
				dismissProgressDialogIfNeeded();
			}

			@Override
			public void onNothingDidChange() {
				handleUpdateOnScrollListener(category);
				dismissProgressDialogIfNeeded();
			}
		};
	}
	
	private void handleUpdateOnScrollListener(Category category) {
		// Creates the listener here when the category lookup in initViews failed to set one.
		if(mOnScrollListener == null) {
			initOnScrollListener(category);
		}
		else {
			mOnScrollListener.updateListener(category, mFilterMode);
		}		
	}

	private void refreshAmazonIabProductsIfNeeded() {
		InAppBillingHelper inAppBillingHelper = InAppBillingHelper.getInstance();
		if(inAppBillingHelper instanceof AmazonInAppBillingHelper) {
			inAppBillingHelper.initInAppBilling();
		}
	}
	
	private void dismissProgressDialogIfNeeded() {
		if(ProgressDialogHelper.isShowing()) {
			ProgressDialogHelper.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_OPEN_READER) {
			refreshCoversDataExceptImages();
		}
	}

	public void setCoversOfFilter(final FilterMode filterMode) {
		// Only the filter changes; mSelectedCategoryId keeps its value, so the CATEGORIES mode
		// still uses the last chosen category.
		mFilterMode = filterMode;
		
		setCovers();
		// Keeps the scroll listener's filter the same as the grid's.
		setFilterModeToOnScrollListener(filterMode);
		handlePromotionHeaderVisibility();
	}
	
	private void setFilterModeToOnScrollListener(FilterMode filterMode) {
		if(mOnScrollListener != null) {
			mOnScrollListener.setFilterMode(filterMode);
		}
	}
	
	@Subscribe
	public void onEditionDidNotChange(EditionDidNotChangeEvent event) {
		mGridAdapter.updateViewsExceptImages();
	}
	
	@Subscribe
	public void onEditionParsed(EditionParsedEvent event) {
		mGridAdapter.updateViewsExceptImages();
	}

	@Subscribe
	public void onEditionDownloadFinished(EditionDownloadFinishedEvent event) {
		mGridAdapter.updateViewsExceptImages();
	}
	
	@Subscribe
	public void onDownloadCanceled(DownloadCanceledEvent event) {
		// In DOWNLOADED mode the list is re-read from the database through getCovers; other modes
		// call the adapter's own refresh without images.
		if(mFilterMode == FilterMode.DOWNLOADED)
			refreshCoversData();
		else
			mGridAdapter.refreshCoversDataExceptImages();
	}
	
	@Subscribe
	public void onNetworkChanged(NetworkChangedEvent event) {
		mGridAdapter.updateViewsExceptImages();
	}
	
	@Subscribe
	public void onOpenCover(OpenCoverEvent event) {
		tryHandleOpenCover(event.mEditionId);
		disableDeleteModeIfNeeded();
	}
	
	private void tryHandleOpenCover(long editionId) {
		try {
			handleOpenCoverWithId(editionId);
		} catch (CoverNotFoundException e) {
			Log.e(LOG_TAG, ":: tryHandleOpenCover ::", e);
		}
	}
	
	private void handleOpenCoverWithId(long editionId) throws CoverNotFoundException {
		Cover cover = DatabaseHelper.getCover(editionId);
		handleOpenCover(cover);
	}
	
	private void disableDeleteModeIfNeeded() {
		if(mGridAdapter != null)
			mGridAdapter.disableDeleteModeIfNeeded();
	}
	
	@Subscribe
	public void onEditionDownloadCancelled(EditionDownloadCancelledEvent event) {
		refreshCoversDataExceptImages();
	}
}
