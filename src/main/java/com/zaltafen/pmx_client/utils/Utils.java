/*
 * Static helpers for screen size class, orientation, parallel background tasks, and turning the
 * server's date strings into the device's short date format.
 */
package com.zaltafen.pmx_client.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zaltafen.pmx_client.PMXApplication;

import java.io.InvalidObjectException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	public static boolean isSmallScreen(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isNormalScreen(Context context) {
		return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	private static int getScreenSize(Context context) {
		// screenLayout packs several flags together; masking keeps only the size class.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isDeviceInLandscape() {
		return PMXApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void executeBackgroundTask(AsyncTask<Void, ?, ?> task) {
		// The thread pool runs tasks in parallel, instead of through AsyncTask's default
		// one-at-a-time executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static String formatDate(String serverDate) throws InvalidObjectException {
		if (TextUtils.isEmpty(serverDate)) {
			throw new InvalidObjectException("No date");
		}
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Parsing is not lenient, so an impossible date such as month 13 fails instead of rolling
		// over into the next year.
		serverFormat.setLenient(false);
		try {
			// For example, 2026-12-14 is shown as 12/14/26 in a US locale.
			return DateFormat.getDateFormat(PMXApplication.getInstance()).format(serverFormat.parse(serverDate));
		} catch (ParseException e) {
			throw new InvalidObjectException("Unreadable date " + serverDate);
		}
	}
}
