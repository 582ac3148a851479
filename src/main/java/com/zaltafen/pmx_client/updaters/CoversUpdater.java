/*
 * Fetches one page of covers as JSON over Volley, parses it into a CoversContainer and stores it
 * through DatabaseHelper, reporting each stage to an UpdateListener. The instance is both the
 * success and the error listener of its own request, so every reply ends in onResponse or
 * onErrorResponse. Subclasses change only the path and where the offset comes from. Paging is
 * offset-based: the next page starts at the number of covers already stored.
 */
package com.zaltafen.pmx_client.updaters;

import android.database.SQLException;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.listener.UpdateListener;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.CoversContainer;
import com.zaltafen.pmx_client.utils.Branding;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoversUpdater implements Response.Listener<String>, Response.ErrorListener {

	private static final String LOG_TAG = CoversUpdater.class.getSimpleName();

	protected final Category mCategory;
	private final UpdateListener<CoversContainer> mListener;

	public CoversUpdater(Category category, UpdateListener<CoversContainer> listener) {
		mCategory = category;
		mListener = listener;
	}

	public void requestUpdate() {
		requestPage(0);
	}

	/**
	 * Asks for the page that starts after the covers already stored.
	 */
	public void requestNextPage() {
		// With 6 covers stored, the URL ends in ?offset=6; if storing failed, the count is
		// unchanged and the same offset is asked for again.
		requestPage(getStoredCoversCount());
	}

	protected String getCoversPath() {
		return "/covers";
	}

	protected int getStoredCoversCount() {
		return DatabaseHelper.getCovers().size();
	}

	private void requestPage(int offset) {
		// Branding throws if server_url names no string resource; the offset always follows the
		// path, e.g. .../covers?offset=0.
		String url = Branding.getString("server_url") + getCoversPath() + "?offset=" + offset;
		// A StringRequest built this way is a GET, and Volley calls back on the main thread.
		PMXApplication.getRequestQueue().add(new StringRequest(url, this, this));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		mListener.onResponseFailed(error.toString());
	}

	@Override
	public void onResponse(String response) {
		CoversContainer container;
		try {
			// Any missing required key or wrong type aborts the whole page, so no cover of it is
			// reported or stored.
			container = parseCoversContainer(new JSONObject(response));
		} catch (JSONException e) {
			mListener.onResponseFailed(e.getMessage());
			return;
		}
		// Reported before storing, so the listener sees the page even when the database write then
		// fails.
		mListener.onJsonParsed(container);
		tryStoreCoversContainer(container);
	}

	private void tryStoreCoversContainer(CoversContainer container) {
		boolean changed;
		try {
			// Returns whether the stored covers changed; the listener then gets exactly one of the
			// three outcomes below.
			changed = DatabaseHelper.storeCoversContainer(container);
		} catch (SQLException e) {
			Log.e(LOG_TAG, ":: tryStoreCoversContainer ::", e);
			mListener.onDatabaseUpdateFailed();
			return;
		}
		if (changed) {
			mListener.onDatabaseUpdated(container);
		} else {
			mListener.onNothingDidChange();
		}
	}

	/**
	 * The keys categories, covers, id, name, edition_id, category_id, image_url and title are
	 * required; description and published_at default to an empty string and promoted to false;
	 * purchased, new and the edition JSON URL keep their field defaults.
	 */
	private static CoversContainer parseCoversContainer(JSONObject json) throws JSONException {
		CoversContainer container = new CoversContainer();
		JSONArray categories = json.getJSONArray("categories");
		for (int i = 0; i < categories.length(); i++) {
			JSONObject categoryJson = categories.getJSONObject(i);
			Category category = new Category();
			category.mId = categoryJson.getLong("id");
			category.mName = categoryJson.getString("name");
			container.mCategories.add(category);
		}
		JSONArray covers = json.getJSONArray("covers");
		for (int i = 0; i < covers.length(); i++) {
			JSONObject coverJson = covers.getJSONObject(i);
			Cover cover = new Cover();
			cover.mEditionId = coverJson.getLong("edition_id");
			cover.mCategoryId = coverJson.getLong("category_id");
			cover.mImageUrl = coverJson.getString("image_url");
			cover.mTitle = coverJson.getString("title");
			cover.mDescription = coverJson.optString("description");
			cover.mPublishedAt = coverJson.optString("published_at");
			cover.mPromoted = coverJson.optBoolean("promoted");
			container.mCovers.add(cover);
		}
		return container;
	}
}
