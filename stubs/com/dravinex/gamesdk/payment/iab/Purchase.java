// Stand-in for the Google Play billing helper's Purchase: an owned product, as IabActivity reads
// it (getSku, toString).
package com.dravinex.gamesdk.payment.iab;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase{sku=" + sku + "}";
	}
}
