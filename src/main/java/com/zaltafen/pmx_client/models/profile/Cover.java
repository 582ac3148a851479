/*
 * One edition's cover: server fields, plus purchased, new and download state the app keeps
 * locally.
 */
package com.zaltafen.pmx_client.models.profile;

public class Cover {

	public long mEditionId;
	public long mCategoryId;
	public String mImageUrl;
	public String mTitle;
	public String mDescription;
	public String mPublishedAt;
	public boolean mPromoted;
	public boolean mPurchased;
	public boolean mNew;
	public String mEditionJsonUrl;
}
