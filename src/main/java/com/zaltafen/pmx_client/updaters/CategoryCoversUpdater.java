/*
 * Pages one category's covers through CoversUpdater's request, parse and store path, changing only
 * the URL path and the stored count used as the next offset.
 */
package com.zaltafen.pmx_client.updaters;

import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.listener.UpdateListener;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.CoversContainer;

public class CategoryCoversUpdater extends CoversUpdater {

	public CategoryCoversUpdater(Category category, UpdateListener<CoversContainer> listener) {
		super(category, listener);
	}

	@Override
	protected String getCoversPath() {
		return "/categories/" + mCategory.mId + "/covers";
	}

	@Override
	protected int getStoredCoversCount() {
		// For example, 4 stored covers of this category make the next page request ask for
		// offset=4.
		return DatabaseHelper.getCoversOfCategory(mCategory.mId).size();
	}
}
