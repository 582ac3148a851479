/*
 * Lists the covers filters; KioskActivity uses the ordinals as menu item ids.
 */
package com.zaltafen.pmx_client.enums;

public enum FilterMode {
	ALL, DOWNLOADED, PURCHASED, CATEGORIES
}
