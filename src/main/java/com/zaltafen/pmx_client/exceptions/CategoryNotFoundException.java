/*
 * Checked exception, carrying only a message, that DatabaseHelper.getCategory throws for an
 * unknown id.
 */
package com.zaltafen.pmx_client.exceptions;

public class CategoryNotFoundException extends Exception {

	public CategoryNotFoundException(String message) {
		super(message);
	}
}
