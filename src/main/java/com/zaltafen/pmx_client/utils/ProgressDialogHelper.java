/*
 * Shows one indeterminate, cancelable please-wait dialog at a time and remembers the last one in a
 * static field, so any caller can check or dismiss it.
 */
package com.zaltafen.pmx_client.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltafen.pmx_client.R;

public class ProgressDialogHelper {

	private static ProgressDialog sProgressDialog;

	public static void showCancelable(Context context) {
		sProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.progress_please_wait), true, true);
	}

	public static boolean isShowing() {
		return sProgressDialog != null && sProgressDialog.isShowing();
	}

	public static void dismiss() {
		sProgressDialog.dismiss();
	}
}
