/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a product details query asks for.
 */
public class f_2 {

	final List<b_2> products = new ArrayList<>();

	public static Builder a() {
		return new Builder();
	}

	public static class Builder {

		private final f_2 params = new f_2();

		public Builder b(List<b_2> products) {
			params.products.addAll(products);
			return this;
		}

		public f_2 a() {
			return params;
		}
	}

	public static class b_2 {

		String productId;
		String productType;

		public static Builder a() {
			return new Builder();
		}

		public static class Builder {

			private final b_2 product = new b_2();

			public Builder b(String productId) {
				product.productId = productId;
				return this;
			}

			public Builder c(String productType) {
				product.productType = productType;
				return this;
			}

			public b_2 a() {
				return product;
			}
		}
	}
}
