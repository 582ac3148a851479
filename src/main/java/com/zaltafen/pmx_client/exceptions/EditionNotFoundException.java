/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.zaltafen.pmx_client.exceptions;

public class EditionNotFoundException extends Exception {

	public EditionNotFoundException(String message) {
		super(message);
	}
}
