// Stand-in for the Google Play billing helper's Inventory: the products owned when the query ran,
// looked up by SKU.
package com.dravinex.gamesdk.payment.iab;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Collection<String> ownedSkus) {
		for (String sku : ownedSkus) {
			purchases.put(sku, new Purchase(sku));
		}
	}

	/** The owned purchase of this product, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
