/*
 * Checked exception, carrying only a message, that DatabaseHelper throws when no cover row has an
 * edition id.
 */
package com.zaltafen.pmx_client.exceptions;

public class CoverNotFoundException extends Exception {

	public CoverNotFoundException(String message) {
		super(message);
	}
}
