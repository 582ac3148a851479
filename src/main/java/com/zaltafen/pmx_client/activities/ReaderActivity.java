/*
 * Shows an edition's title and pages as plain text, read from the edition JSON file once the
 * database marks the edition downloaded. If the edition is not stored yet, the activity starts a
 * download and waits for a bus event. It registers on the bus before it starts the download, so a
 * finish event cannot arrive before the activity is listening. It unregisters in onDestroy. Each
 * successful display posts EditionParsedEvent.
 */
package com.zaltafen.pmx_client.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.download.DownloadManager;
import com.zaltafen.pmx_client.utils.ottoevents.EditionDownloadFinishedEvent;
import com.zaltafen.pmx_client.utils.ottoevents.EditionParsedEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Scanner;

/**
 * Shows an edition, downloaded first when not stored; leaving cancels the download.
 */
public class ReaderActivity extends Activity {

	public static final String EXTRA_EDITION_ID = "extra_edition_id";

	private static final String LOG_TAG = ReaderActivity.class.getSimpleName();

	private long mEditionId;
	private TextView mEditionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_activity);
		mEditionView = (TextView) findViewById(R.id.reader_edition);
		// Without the extra the id is 0, and the lookups below run with that id.
		mEditionId = getIntent().getLongExtra(EXTRA_EDITION_ID, 0);
		EventBusProvider.getInstance().register(this);
		if (DatabaseHelper.isEditionInDatabase(mEditionId)) {
			tryShowEdition();
		} else {
			DownloadManager.getInstance().downloadEdition(mEditionId);
		}
	}

	@Subscribe
	public void onEditionDownloadFinished(EditionDownloadFinishedEvent event) {
		// The event is not tied to this edition, so the database is checked again; a finished
		// download of another edition shows nothing unless this one is also stored.
		if (DatabaseHelper.isEditionInDatabase(mEditionId)) {
			tryShowEdition();
		}
	}

	private void tryShowEdition() {
		// try-with-resources closes the Scanner and its file on every path; a missing file raises
		// FileNotFoundException, an IOException caught below.
		try (Scanner scanner = new Scanner(DownloadManager.getEditionJsonFile(mEditionId), "UTF-8")) {
			// The delimiter \A matches only at the start of input, so next() returns the whole
			// file as one string.
			JSONObject edition = new JSONObject(scanner.useDelimiter("\\A").next());
			StringBuilder text = new StringBuilder(edition.getString("title"));
			JSONArray pages = edition.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				// For example, title "T" and pages ["a","b"] give "T\n\na\n\nb".
				text.append("\n\n").append(pages.getString(i));
			}
			mEditionView.setText(text);
			EventBusProvider.getInstance().post(new EditionParsedEvent());
		} catch (IOException | JSONException e) {
			// Failures are only logged; the view keeps whatever text it had, and no parsed event
			// is posted.
			Log.e(LOG_TAG, ":: tryShowEdition ::", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusProvider.getInstance().unregister(this);
		DownloadManager downloadManager = DownloadManager.getInstance();
		if (downloadManager.isDownloadRunning(mEditionId)) {
			downloadManager.cancelEditionDownload(mEditionId);
		}
	}
}
