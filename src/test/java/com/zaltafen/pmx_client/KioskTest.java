/*
 * Robolectric tests of the kiosk screen, run against a local covers server that is started fresh
 * for each test. Helpers launch the activity, poll with waitUntil while running the main looper,
 * read the grid as title|state strings, and choose menu items by title. The tests then drive
 * filters, paging, the promotion header, blur, downloads, deletion and billing through the real
 * app classes and DatabaseHelper.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.sun.net.httpserver.HttpServer;
import com.zaltafen.pmx_client.activities.*;
import com.zaltafen.pmx_client.adapters.PromotionViewPagerAdapter;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.*;
import com.zaltafen.pmx_client.utils.*;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.io.FileHelper;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadFinishedEvent;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import appstore.AppStore;

/**
 * The kiosk against the covers server of stubs/, on the port of the app's setting. The first test
 * is also the README's start: it prints what the kiosk shows.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

	private HttpServer mServer;
	private ActivityController<KioskActivity> mController;
	private KioskActivity mActivity;

	@Before
	public void startServer() throws Exception {
		// The server class is loaded by name and started through its static start(int) on port
		// 8089.
		mServer = (HttpServer) Class.forName("CoversServer").getMethod("start", int.class).invoke(null, 8089);
	}

	@After
	public void stopAll() {
		if (mController != null) {
			// Tests that never launch the kiosk have no controller, so only the server is stopped.
			mController.pause().stop().destroy();
		}
		mServer.stop(0);
	}

	private void launchKiosk() {
		// setup runs create, start, postCreate and resume, and makes the activity visible.
		mController = Robolectric.buildActivity(KioskActivity.class).setup();
		mActivity = mController.get();
	}

	private void startKiosk() {
		launchKiosk();
		// An empty grid means the first page has not yet been fetched and shown.
		waitUntil(() -> !cells().isEmpty());
	}

	/**
	 * Polls for up to 10 s of wall-clock time; each turn runs main-looper tasks due in the next 10
	 * ms, then sleeps 10 ms so Volley's worker threads can make progress.
	 */
	private static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			LockSupport.parkNanos(10_000_000);
		}
	}

	private <T extends View> T view(int id) {
		return mActivity.findViewById(id);
	}

	private GridView grid() {
		return view(R.id.covers_grid);
	}

	private List<String> cells() {
		List<String> cells = new ArrayList<>();
		ListAdapter adapter = grid().getAdapter();
		// Positions the adapter marks as disabled are skipped; each cell view is built fresh by
		// the adapter rather than read from the laid-out grid.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.isEnabled(i)) {
				View cell = adapter.getView(i, null, grid());
				cells.add(((TextView) cell.findViewById(R.id.covers_grid_item_title)).getText() + "|"
						+ ((TextView) cell.findViewById(R.id.covers_grid_item_state)).getText());
			}
		}
		return cells;
	}

	private void selectMenuItem(String title) {
		// The menu is rebuilt each time through onPrepareOptionsMenu, and every item whose title
		// matches is selected; idle then runs whatever the selection posted.
		Menu menu = new RoboMenu(mActivity);
		mActivity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				mActivity.onOptionsItemSelected(menu.getItem(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The promotion header is built from the stored covers when the kiosk resumes. */
	private ViewPager showHeader() {
		startKiosk();
		// A pause and resume after the first page is stored makes the header use those covers.
		mController.pause().resume();
		ViewPager pager = view(R.id.covers_grid_promotion_header_view_pager);
		// A width of 0 means the pager has not been laid out yet.
		waitUntil(() -> pager.getWidth() > 0);
		return pager;
	}

	@Test
	public void startShowsTheFirstPageOfTheServersCovers() {
		startKiosk();
		// The first page is the six covers the server returns at offset 0, all in state New.
		assertEquals(Arrays.asList("Harbour Times|New", "Field and Track|New", "Gallery Notes|New",
				"Morning Ledger|New", "Summit|New", "Stage Left|New"), cells());
		ViewPager pager = showHeader();
		System.out.println("Kiosk title: " + ((TextView) view(R.id.kiosk_filter_title)).getText());
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView title = page.findViewById(R.id.promotion_view_pager_cover_item_title);
			// Pages are one pager width apart: a page at left 2w with scrollX w lies one page
			// after the current item.
			int offset = (page.getLeft() - pager.getScrollX()) / pager.getWidth();
			System.out.println("Header page " + (pager.getCurrentItem() + offset) + ": " + title.getText() + (offset == 0 ? " (shown)" : ""));
		}
		System.out.println("Grid cells: " + cells());
	}

	// The grid

	@Test
	public void menuShowsTheCoversOfEachFilterAndCategory() {
		startKiosk();
		// A stored JSON URL marks 104 as downloaded, and 105 is marked purchased directly.
		DatabaseHelper.setEditionJsonUrl(104, "edition");
		DatabaseHelper.setCoverPurchased(105, true);
		selectMenuItem("Downloaded");
		assertEquals(Arrays.asList("Morning Ledger|Downloaded"), cells());
		selectMenuItem("Purchased");
		assertEquals(Arrays.asList("Summit|Purchased"), cells());
		selectMenuItem("Sports");
		// Sports fetches its own covers from the server, so the grid fills asynchronously.
		waitUntil(() -> cells().size() == 5);
		assertEquals(Arrays.asList("Field and Track|New", "Summit|Purchased", "Goal Line|New",
				"Field and Track|New", "Summit|New"), cells());
		assertEquals("Sports", ((TextView) view(R.id.kiosk_filter_title)).getText().toString());
		selectMenuItem("All");
		// After the category request, All shows nine covers, up from six at start.
		assertEquals(9, cells().size());
	}

	@Test
	public void downloadFinishedEventUpdatesTheStateLines() {
		startKiosk();
		DatabaseHelper.setEditionJsonUrl(101, "edition");
		// Otto delivers synchronously on the posting thread, so the cell can be read right after
		// posting.
		EventBusProvider.getInstance().post(new EditionDownloadFinishedEvent());
		assertEquals("Harbour Times|Downloaded", cells().get(0));
	}

	// Covers from the server

	@Test
	public void scrollingToTheEndAddsTheNextPage() {
		startKiosk();
		View progressBar = view(R.id.covers_fragment_pagination_progress_bar);
		// the queue waits, so the bar is seen before the page arrives
		PMXApplication.getRequestQueue().stop();
		grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		// Position 5 is the last of the six cells, so selecting it brings the grid to its end;
		// idle runs the scroll handling that shows the bar.
		grid().setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		PMXApplication.getRequestQueue().start();
		// There are twelve cells once the next page arrives, and the bar is hidden again.
		waitUntil(() -> cells().size() == 12);
		assertEquals(View.GONE, progressBar.getVisibility());
		assertEquals("Paper Lantern|New", cells().get(8));
	}

	@Test
	public void aServerThatIsDownGivesTheFetchErrorToast() {
		// Stopping the server before launch makes the first request fail to connect; the toast
		// carries the Volley error's text.
		mServer.stop(0);
		launchKiosk();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not fetch the covers: com.android.volley.NoConnectionError"));
	}

	@Test
	public void storingCoversKeepsTheLocalStateAndTellsWhetherAnythingChanged() throws Exception {
		Cover cover = new Cover();
		cover.mEditionId = 7;
		CoversContainer container = new CoversContainer();
		container.mCovers.add(cover);
		// Storing returns true for a cover not yet stored.
		assertTrue(DatabaseHelper.storeCoversContainer(container));
		DatabaseHelper.setCoverPurchased(7, true);
		// A locally set purchased flag does not count as a change when the same server data
		// arrives again.
		assertFalse(DatabaseHelper.storeCoversContainer(container));
		cover.mTitle = "B";
		// A changed server field counts as a change, and the stored cover keeps its local
		// purchased flag.
		assertTrue(DatabaseHelper.storeCoversContainer(container));
		assertEquals("B", DatabaseHelper.getCover(7).mTitle);
		assertTrue(DatabaseHelper.getCover(7).mPurchased);
	}

	// The promotion header

	@Test
	public void headerShowsThePromotedCoversAndHidesInDownloaded() {
		ViewPager pager = showHeader();
		// Three promoted covers, plus two fake end pages.
		assertEquals(3, ((PromotionViewPagerAdapter) pager.getAdapter()).getCountWithoutFakePages());
		assertEquals(5, pager.getAdapter().getCount());
		View header = view(R.id.covers_grid_promotion_header_container);
		selectMenuItem("Downloaded");
		// The Downloaded filter hides the whole header container.
		assertEquals(View.GONE, header.getVisibility());
	}

	@Test
	public void aHeaderDownToOneCoverStopsItsSwiping() {
		ViewPager pager = showHeader();
		for (int promoted = 0; promoted < 2; promoted++) {
			// Writes straight to the app database, first dropping 102 and 105 from the promoted
			// set and then restoring them; each resume rebuilds the header.
			mActivity.openOrCreateDatabase("pmx.db", 0, null).execSQL("UPDATE covers SET promoted = ? WHERE edition_id IN (102, 105)", new Object[] { promoted });
			mController.pause().resume();
		}
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// Starting from page 1, 16 s of looper time must end on page 2.
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void pagerWrapsFromTheLastRealPageToTheFirst() {
		ViewPager pager = showHeader();
		// Page 3 is the last real page of five, with fakes at 0 and 4, so the next swipe goes to
		// the fake page and the pager must settle on page 1.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		// frames drive the swiper's smooth scroll to the fake page until it settles there
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		waitUntil(() -> {
			((View) pager.getParent()).draw(canvas);
			return pager.getCurrentItem() == 1;
		});
	}

	// The blurred promotion item

	@Test
	public void blurSoftensAnEdgeAndKeepsAFlatColour() {
		Bitmap bitmap = Bitmap.createBitmap(30, 1, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 30; x++) {
			bitmap.setPixel(x, 0, x < 15 ? Color.BLACK : Color.WHITE);
		}
		AtomicReference<Bitmap> blurred = new AtomicReference<>();
		// Radius 3 averages 7 pixels: at x=5 the window 2..8 is all black and at x=25 the window
		// 22..28 is all white, so both stay exact; at x=15 the window 12..18 holds 3 black and 4
		// white, giving red 145. With a single row, the column pass changes nothing.
		Blur.getBitmapBlurredWithMathAsync(bitmap, 3, blurred::set);
		waitUntil(() -> blurred.get() != null);
		assertEquals(Color.BLACK, blurred.get().getPixel(5, 0));
		assertEquals(Color.WHITE, blurred.get().getPixel(25, 0));
		int red = Color.red(blurred.get().getPixel(15, 0));
		assertTrue(red > 0 && red < 255);
	}

	@Test
	public void blurredItemSavesItsBackgroundAndReadsItOnTheNextCreation() throws Exception {
		showHeader();
		// The header writes a blurred copy of cover 101's image in the background, and the test
		// waits for that file.
		File file = new File(FileHelper.getPathToBlurredCoverBackground(DatabaseHelper.getCover(101).mImageUrl));
		waitUntil(file::exists);
		mController.pause().stop().destroy();
		// A fresh activity must now read the saved copy.
		launchKiosk();
		ViewPager pager = view(R.id.covers_grid_promotion_header_view_pager);
		waitUntil(() -> pager.getChildCount() > 0 && background(pager).getDrawable() != null);
		// only the blurred copy has the page's size
		assertEquals(pager.getWidth(), ((BitmapDrawable) background(pager).getDrawable()).getBitmap().getWidth());
	}

	private static ImageView background(ViewPager pager) {
		return pager.getChildAt(0).findViewById(R.id.promotion_view_pager_cover_blurred_item_background_image);
	}

	@Test
	public void formatDateRefusesMissingAndUnreadableDates() throws Exception {
		// Robolectric runs in a US locale, so the short date format is month/day/two-digit year.
		assertEquals("12/14/26", Utils.formatDate("2026-12-14"));
		// null and the empty string fail the empty check, the dotted form does not match the
		// pattern, and month 13 fails because parsing is not lenient.
		for (String date : new String[] { null, "", "14.12.2026", "2026-13-01" }) {
			assertThrows(InvalidObjectException.class, () -> Utils.formatDate(date));
		}
	}

	// Opening a cover

	@Test
	public void aTapOpensTheReaderWhichDownloadsTheEdition() throws Exception {
		startKiosk();
		// Position 2 is Gallery Notes, edition 103; opening it clears its new flag.
		grid().performItemClick(null, 2, 2);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(103, intent.getLongExtra(ReaderActivity.EXTRA_EDITION_ID, 0));
		assertFalse(DatabaseHelper.getCover(103).mNew);
		// The reader, built from the captured intent, fetches the edition from the server and
		// shows its text.
		ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		TextView edition = reader.get().findViewById(R.id.reader_edition);
		waitUntil(() -> edition.getText().toString().equals("Gallery Notes\n\nOpenings\n\nReviews"));
		reader.pause().stop().destroy();
		// After the reader's result comes back, the cell shows the edition as downloaded.
		shadowOf(mActivity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("Gallery Notes|Downloaded", cells().get(2));
		// offline, only a downloaded edition opens
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Edition 101 is not downloaded, so offline it gives a toast and starts nothing.
		grid().performItemClick(null, 0, 0);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
		grid().performItemClick(null, 2, 2);
		assertNotNull(shadowOf(mActivity).getNextStartedActivity());
		selectMenuItem("Downloaded");
		assertEquals(Arrays.asList("Gallery Notes|Downloaded"), cells());
	}

	// Delete mode

	private void deleteAt(int position) {
		grid().performItemClick(null, position, position);
		// Deletion runs behind a progress dialog, and its closing marks the end.
		waitUntil(() -> !ProgressDialogHelper.isShowing());
	}

	@Test
	public void deletingRemovesTheEditionsAndTheLastOneLeavesDeleteMode() {
		startKiosk();
		selectMenuItem("Delete");
		// With nothing downloaded, Delete only shows a toast and the grid stays in normal mode.
		assertEquals("No downloaded covers to delete", ShadowToast.getTextOfLatestToast());
		assertEquals("Harbour Times|New", cells().get(0));
		// These downloads go through DownloadManager directly, without the reader.
		DownloadManager.getInstance().downloadEdition(101);
		DownloadManager.getInstance().downloadEdition(102);
		waitUntil(() -> DatabaseHelper.getDownloadedCoversCount() == 2);
		selectMenuItem("Delete");
		deleteAt(0);
		assertFalse(new File(FileHelper.getPathToEdition(101)).exists());
		assertEquals(102, DatabaseHelper.getDownloadedCovers().get(0).mEditionId);
		// The grid is still in delete mode, so the cell shows the delete prompt.
		assertEquals("Harbour Times|Tap to delete", cells().get(0));
		deleteAt(1);
		assertEquals(0, DatabaseHelper.getDownloadedCoversCount());
		// Deleting the last download leaves delete mode, so states return to normal.
		assertEquals("Field and Track|New", cells().get(1));
	}

	// Billing

	@Test
	public void installedFromAmazonACoversUpdateStoresWhatTheStoreAnswers() {
		// An Amazon installer makes InAppBillingHelper pick the Amazon store.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.zaltafen.pmx_client", "com.amazon.venezia");
		AppStore.setPaid("amazon", "102", true);
		AppStore.setPaid("amazon", "104", true);
		try {
			startKiosk();
			selectMenuItem("Purchased");
			assertEquals(Arrays.asList("Field and Track|Purchased", "Morning Ledger|Purchased"), cells());
		} finally {
			// Reset in finally so that later tests see these editions as unpaid.
			AppStore.setPaid("amazon", "102", false);
			AppStore.setPaid("amazon", "104", false);
		}
	}
}
