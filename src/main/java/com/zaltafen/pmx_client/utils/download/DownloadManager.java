/*
 * Downloads one edition's JSON per call and saves it under the app's files, keyed by edition id.
 * Volley delivers the reply on the main thread; there the file is written, the edition's JSON URL
 * is stored in the database, and a finished event goes out on the Otto bus. Running requests are
 * kept in a map, so callers can ask about them or cancel them.
 */
package com.zaltafen.pmx_client.utils.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.io.FileHelper;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadCancelledEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadFinishedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

	private static final String LOG_TAG = DownloadManager.class.getSimpleName();
	private static final DownloadManager INSTANCE = new DownloadManager();

	/**
	 * A concurrent map, since cancellation may come from any thread; an entry lives from request
	 * creation until a reply, an error or a cancel.
	 */
	private final Map<Long, Request<?>> mRunningDownloads = new ConcurrentHashMap<Long, Request<?>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static DownloadManager getInstance() {
		return INSTANCE;
	}

	public static File getEditionJsonFile(long editionId) {
		// For example, edition 7 maps to files/editions/7/edition.json.
		return new File(FileHelper.getPathToEdition(editionId), "edition.json");
	}

	public boolean isDownloadRunning(long editionId) {
		return mRunningDownloads.containsKey(editionId);
	}

	public void downloadEdition(final long editionId) {
		final String url = Branding.getString("server_url") + "/editions/" + editionId;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				mRunningDownloads.remove(editionId);
				trySaveEdition(editionId, url, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mRunningDownloads.remove(editionId);
				Log.e(LOG_TAG, ":: downloadEdition ::", error);
			}
		});
		// Registered before queueing, so isDownloadRunning is already true when this returns.
		mRunningDownloads.put(editionId, request);
		PMXApplication.getRequestQueue().add(request);
	}

	private void trySaveEdition(long editionId, String url, String editionJson) {
		File file = getEditionJsonFile(editionId);
		// Creates editions/<id> if needed; the write replaces any earlier file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(editionJson.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(LOG_TAG, ":: trySaveEdition ::", e);
			return;
		}
		// Reached only after a complete write; a failed write leaves the database and the bus
		// untouched and is only logged.
		DatabaseHelper.setEditionJsonUrl(editionId, url);
		EventBusProvider.getInstance().post(new EditionDownloadFinishedEvent());
	}

	// posts on the main thread, whichever thread cancels
	public void cancelEditionDownload(long editionId) {
		Request<?> request = mRunningDownloads.remove(editionId);
		if (request != null) {
			// A cancelled Volley request delivers no callbacks, so its reply is never saved.
			request.cancel();
		}
		// The cancelled event goes out even when no download was running.
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				EventBusProvider.getInstance().post(new EditionDownloadCancelledEvent());
			}
		});
	}
}
