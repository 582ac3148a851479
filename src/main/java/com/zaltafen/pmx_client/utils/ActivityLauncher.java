/*
 * Starts the reader for one cover, passing only its edition id, and expects a result back under
 * the caller's request code.
 */
package com.zaltafen.pmx_client.utils;

import android.app.Activity;
import android.content.Intent;

import com.zaltafen.pmx_client.activities.ReaderActivity;
import com.zaltafen.pmx_client.models.profile.Cover;

public class ActivityLauncher {

	public static void launchReaderActivityForResult(Activity activity, Cover cover, int requestCode) {
		Intent intent = new Intent(activity, ReaderActivity.class);
		intent.putExtra(ReaderActivity.EXTRA_EDITION_ID, cover.mEditionId);
		activity.startActivityForResult(intent, requestCode);
	}
}
