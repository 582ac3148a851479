/*
 * Callbacks for one covers request: failure, or parse then one storage outcome.
 */
package com.zaltafen.pmx_client.listener;

public interface UpdateListener<T> {

	void onJsonParsed(T parsedObject);

	void onDatabaseUpdated(T updatedObject);

	void onDatabaseUpdateFailed();

	void onResponseFailed(String description);

	void onNothingDidChange();
}
