/*
 * Store name override for the Amazon store; billing is otherwise inherited unchanged.
 */
package com.zaltafen.pmx_client.utils.inappbilling;

public class AmazonInAppBillingHelper extends InAppBillingHelper {

	@Override
	protected String getStoreName() {
		return "amazon";
	}
}
