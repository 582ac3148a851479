/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.zaltafen.pmx_client.exceptions;

public class FileNameExtractionException extends Exception {

	public FileNameExtractionException(String message) {
		super(message);
	}
}
