/*
 * Syncs each stored cover's purchased flag with what the billing store reports, choosing the store
 * by the package that installed the app.
 */
package com.zaltafen.pmx_client.utils.inappbilling;

import com.zaltafen.pmx_client.PMXApplication;
import com.zaltafen.pmx_client.database.DatabaseHelper;
import com.zaltafen.pmx_client.models.profile.Cover;

import appstore.AppStore;

/**
 * Billing through Google Play; AmazonInAppBillingHelper when Amazon's store installed the app.
 */
public class InAppBillingHelper {

	private static final String AMAZON_INSTALLER_PACKAGE = "com.amazon.venezia";

	public static InAppBillingHelper getInstance() {
		PMXApplication application = PMXApplication.getInstance();
		String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
		// A new helper is built on every call; any other installer, or none, gives Google Play.
		return AMAZON_INSTALLER_PACKAGE.equals(installer) ? new AmazonInAppBillingHelper() : new InAppBillingHelper();
	}

	public void initInAppBilling() {
		for (Cover cover : DatabaseHelper.getCovers()) {
			boolean purchased = AppStore.isPurchased(getStoreName(), String.valueOf(cover.mEditionId));
			// The flag is written for every cover, so a false answer clears an earlier purchase
			// flag.
			DatabaseHelper.setCoverPurchased(cover.mEditionId, purchased);
		}
	}

	protected String getStoreName() {
		return "google_play";
	}
}
