/*
 * Base for grid fragments that share a delete mode. It inflates the given layout, finds the grid,
 * and routes each item click to onItemClickToDelete or onItemClick according to the adapter's
 * delete flag. Subclasses supply the adapter, and getGridAdapter must return it before the first
 * click or mode change.
 */
package com.zaltafen.pmx_client.fragments.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zaltafen.pmx_client.adapters.base.BaseDeletableImageAdapter;

public abstract class BaseDeletableGridFragment<T> extends BaseFragment {

	private final int mLayoutResId;
	private final int mGridViewId;

	protected GridView mGridView;

	public BaseDeletableGridFragment(int layoutResId, int gridViewId) {
		mLayoutResId = layoutResId;
		mGridViewId = gridViewId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(mLayoutResId, container, false);
		initViews(view);
		return view;
	}

	/**
	 * Subclasses that override this must call super, or mGridView stays null and clicks are not
	 * routed.
	 */
	protected void initViews(View view) {
		mGridView = (GridView) view.findViewById(mGridViewId);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast is unchecked, so the adapter's getItem must return T for every
				// clickable position.
				handleItemClick((T) parent.getItemAtPosition(position));
			}
		});
	}

	private void handleItemClick(T item) {
		if (getGridAdapter().isDeleteModeEnabled()) {
			onItemClickToDelete(item);
		} else {
			onItemClick(item);
		}
	}

	public void toggleDeleteMode() {
		getGridAdapter().toggleDeleteMode();
	}

	public void disableDeleteMode() {
		getGridAdapter().disableDeleteMode();
	}

	public abstract BaseDeletableImageAdapter<T> getGridAdapter();

	public abstract void onItemClick(T item);

	public abstract void onItemClickToDelete(T item);
}
