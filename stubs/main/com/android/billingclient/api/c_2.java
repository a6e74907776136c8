/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * What a purchase flow is for.
 */
public class c_2 {

	final List<b_2> products = new ArrayList<>();

	public static Builder a() {
		return new Builder();
	}

	public static class Builder {

		private final c_2 params = new c_2();

		public Builder b(List<b_2> products) {
			params.products.addAll(products);
			return this;
		}

		public c_2 a() {
			return params;
		}
	}

	public static class b_2 {

		e_2 productDetails;

		public static Builder b() {
			return new Builder();
		}

		public static class Builder {

			private final b_2 params = new b_2();

			public Builder b(e_2 productDetails) {
				params.productDetails = productDetails;
				return this;
			}

			public b_2 a() {
				return params;
			}
		}
	}
}
