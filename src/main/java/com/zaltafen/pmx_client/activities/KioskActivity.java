/*
 * Hosts the covers grid fragment and an options menu that switches it between filters, categories
 * and delete mode, with a title view that shows the chosen entry. On a fresh start the activity
 * adds the fragment and defers the first category load to onResumeFragments, when the fragment is
 * running. After recreation the fragment manager restores the fragment, which is found again by
 * its tag. Menu items are told apart by group, and within a group the item id holds either a
 * FilterMode ordinal or a category id.
 */
package com.zaltafen.pmx_client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.enums.FilterMode;
import com.zaltafen.pmx_client.fragments.CoversFragment;
import com.zaltafen.pmx_client.models.profile.Category;

public class KioskActivity extends FragmentActivity {

	private static final String FRAGMENT_TAG = "covers_fragment";
	private static final int MENU_GROUP_FILTERS = 1;
	private static final int MENU_GROUP_CATEGORIES = 2;
	private static final int MENU_GROUP_DELETE = 3;

	private CoversFragment mCoversFragment;
	private TextView mFilterTitle;
	/**
	 * Set only on a fresh start, so a recreated activity does not call showCoversOfCategory again
	 * from onResumeFragments.
	 */
	private boolean mShowCoversWhenResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiosk_activity);
		mFilterTitle = (TextView) findViewById(R.id.kiosk_filter_title);
		if (savedInstanceState == null) {
			// Starts in ALL mode with category 0, the row DatabaseHelper.onCreate inserts as the
			// all-covers category.
			mCoversFragment = CoversFragment.instantiateWithArgs(this, FilterMode.ALL.name(), 0);
			getSupportFragmentManager().beginTransaction().add(R.id.kiosk_fragment_container, mCoversFragment, FRAGMENT_TAG).commit();
			mShowCoversWhenResumed = true;
		} else {
			mCoversFragment = (CoversFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Done here and not in onCreate because commit() is asynchronous and the fragment has no
		// views until it has been created and resumed.
		if (mShowCoversWhenResumed) {
			mShowCoversWhenResumed = false;
			mCoversFragment.showCoversOfCategory(0);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is shown, so categories stored since it was last
		// opened appear.
		menu.clear();
		// The item id is the enum ordinal, which onOptionsItemSelected turns back into a constant
		// through FilterMode.values(), so reordering FilterMode changes these ids.
		menu.add(MENU_GROUP_FILTERS, FilterMode.ALL.ordinal(), 0, R.string.menu_all);
		menu.add(MENU_GROUP_FILTERS, FilterMode.DOWNLOADED.ordinal(), 0, R.string.menu_downloaded);
		menu.add(MENU_GROUP_FILTERS, FilterMode.PURCHASED.ordinal(), 0, R.string.menu_purchased);
		for (Category category : DatabaseHelper.getCategories()) {
			// The category id becomes the item id, and onOptionsItemSelected passes it back to
			// showCoversOfCategory.
			menu.add(MENU_GROUP_CATEGORIES, (int) category.mId, 0, category.mName);
		}
		// Only the group identifies this item; its id of 0 is not read.
		menu.add(MENU_GROUP_DELETE, 0, 0, R.string.menu_delete);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getGroupId()) {
		case MENU_GROUP_FILTERS:
			// For example, id 1 gives values()[1], which is DOWNLOADED.
			mCoversFragment.setCoversOfFilter(FilterMode.values()[item.getItemId()]);
			mFilterTitle.setText(item.getTitle());
			return true;
		case MENU_GROUP_CATEGORIES:
			mCoversFragment.showCoversOfCategory(item.getItemId());
			mFilterTitle.setText(item.getTitle());
			return true;
		case MENU_GROUP_DELETE:
			mCoversFragment.toggleDeleteMode();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts the reader through this activity, so the result is handed on.
		mCoversFragment.onActivityResult(requestCode, resultCode, data);
	}
}
