/*
 * Declares a single toolbar adapter type, PAGE.
 */
package com.zaltafen.pmx_client.enums;

public enum ToolbarAdapterType {
	PAGE
}
