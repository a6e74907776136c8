/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * The answer to a product details query.
 */
public class g_2 {

	private final List<e_2> productDetails;

	g_2(List<e_2> productDetails) {
		this.productDetails = productDetails;
	}

	public List<e_2> a() {
		return productDetails;
	}
}
