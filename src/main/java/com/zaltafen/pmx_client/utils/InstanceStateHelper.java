/*
 * Process-wide singleton holding a Bundle of string values, which lives as long as the process.
 */
package com.zaltafen.pmx_client.utils;

import android.os.Bundle;

public class InstanceStateHelper {

	private static final InstanceStateHelper INSTANCE = new InstanceStateHelper();

	private final Bundle mState = new Bundle();

	public static InstanceStateHelper getInstance() {
		return INSTANCE;
	}

	public void putString(String key, String value) {
		mState.putString(key, value);
	}
}
