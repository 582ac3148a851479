/*
 * Keeps a delete-mode flag for grid adapters. Every change of the flag calls notifyDataSetChanged,
 * so cells redraw with their delete state.
 */
package com.zaltafen.pmx_client.adapters.base;

import android.widget.BaseAdapter;

public abstract class BaseDeletableImageAdapter<T> extends BaseAdapter {

	private boolean mDeleteModeEnabled;

	public boolean isDeleteModeEnabled() {
		return mDeleteModeEnabled;
	}

	public void toggleDeleteMode() {
		setDeleteModeEnabled(!mDeleteModeEnabled);
	}

	public void disableDeleteMode() {
		setDeleteModeEnabled(false);
	}

	public void disableDeleteModeIfNeeded() {
		// Skips the redraw when the mode is already off.
		if (mDeleteModeEnabled) {
			disableDeleteMode();
		}
	}

	private void setDeleteModeEnabled(boolean deleteModeEnabled) {
		mDeleteModeEnabled = deleteModeEnabled;
		notifyDataSetChanged();
	}
}
