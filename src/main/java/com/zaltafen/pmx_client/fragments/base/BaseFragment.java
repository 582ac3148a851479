/*
 * Base fragment that keeps the hosting activity as its context and offers shared helpers: long
 * toasts from string resources, bus registration that logs the IllegalArgumentException the bus
 * may throw instead of passing it on, and a shared progress dialog. mContext is set in onAttach,
 * so the helpers must not run before the fragment is attached.
 */
package com.zaltafen.pmx_client.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ProgressDialogHelper;

public class BaseFragment extends Fragment {

	private static final String LOG_TAG = BaseFragment.class.getSimpleName();

	protected Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	protected void toastLong(int resId, Object... formatArgs) {
		// formatArgs fill the format placeholders of the string resource.
		Toast.makeText(mContext, mContext.getString(resId, formatArgs), Toast.LENGTH_LONG).show();
	}

	protected void tryRegisterEventBus() {
		try {
			EventBusProvider.getInstance().register(this);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, ":: tryRegisterEventBus ::", e);
		}
	}

	protected void tryUnregisterEventBus() {
		try {
			EventBusProvider.getInstance().unregister(this);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, ":: tryUnregisterEventBus ::", e);
		}
	}

	protected void showCancelableProgressDialog() {
		ProgressDialogHelper.showCancelable(mContext);
	}

	protected void dismissProgressDialog() {
		ProgressDialogHelper.dismiss();
	}
}
