/*
 * Stand-in for the billing services of the app stores (Google Play, Amazon's store), which can't
 * be had here. It answers unpaid for every product; only a test's own call to setPaid marks one
 * paid.
 */
package appstore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AppStore {

	private static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

	public static boolean isPurchased(String store, String productId) {
		return PAID.contains(store + "/" + productId);
	}

	public static void setPaid(String store, String productId, boolean paid) {
		if (paid) {
			PAID.add(store + "/" + productId);
		} else {
			PAID.remove(store + "/" + productId);
		}
	}
}
