/*
 * Bus event naming, by edition id, the cover to open.
 */
package com.zaltafen.pmx_client.utils.ottoevents;

public class OpenCoverEvent {

	public final long mEditionId;

	public OpenCoverEvent(long editionId) {
		mEditionId = editionId;
	}
}
