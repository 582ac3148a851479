/*
 * Looks up a boolean or string resource by its name at run time, in the app's own package.
 */
package com.zaltafen.pmx_client.utils;

import android.content.res.Resources;

import com.zaltafen.pmx_client.PMXApplication;

public class Branding {

	public static boolean getBoolean(String name) {
		Resources resources = PMXApplication.getInstance().getResources();
		return resources.getBoolean(getIdentifier(resources, name, "bool"));
	}

	public static String getString(String name) {
		Resources resources = PMXApplication.getInstance().getResources();
		return resources.getString(getIdentifier(resources, name, "string"));
	}

	/**
	 * Returns 0 for an unknown name, and the getters then throw Resources.NotFoundException.
	 */
	private static int getIdentifier(Resources resources, String name, String type) {
		return resources.getIdentifier(name, type, PMXApplication.getInstance().getPackageName());
	}
}
