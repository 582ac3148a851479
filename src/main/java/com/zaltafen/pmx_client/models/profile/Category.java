/*
 * Server category with id and name, parsed from the covers response.
 */
package com.zaltafen.pmx_client.models.profile;

public class Category {

	public long mId;
	public String mName;
}
