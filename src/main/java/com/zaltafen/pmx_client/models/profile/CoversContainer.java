/*
 * One parsed covers page: its covers and categories, in response order; both lists start empty.
 */
package com.zaltafen.pmx_client.models.profile;

import java.util.ArrayList;
import java.util.List;

public class CoversContainer {

	public final List<Cover> mCovers = new ArrayList<Cover>();
	public final List<Category> mCategories = new ArrayList<Category>();
}
