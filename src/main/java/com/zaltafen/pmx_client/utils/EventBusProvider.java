/*
 * Holds the one Otto bus that the whole process posts to.
 */
package com.zaltafen.pmx_client.utils;

import com.squareup.otto.Bus;

public class EventBusProvider {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
}
