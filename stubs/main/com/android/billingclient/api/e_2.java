/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

/**
 * The details of a product in the store.
 */
public class e_2 {

	private final String productId;
	private final String name;
	private final b_2 oneTimePurchaseOfferDetails;

	public e_2(String productId, String name, b_2 oneTimePurchaseOfferDetails) {
		this.productId = productId;
		this.name = name;
		this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
	}

	/** The one-time purchase offer, or null. */
	public b_2 a() {
		return oneTimePurchaseOfferDetails;
	}

	/** The product id. */
	public String c() {
		return productId;
	}

	/** The product name. */
	public String f() {
		return name;
	}

	public static class b_2 {

		private final String formattedPrice;
		private final long priceAmountMicros;
		private final String priceCurrencyCode;

		public b_2(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
			this.formattedPrice = formattedPrice;
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
		}

		/** The currency code. */
		public String a() {
			return priceCurrencyCode;
		}

		/** The formatted price. */
		public String c() {
			return formattedPrice;
		}

		/** The price in micros. */
		public long d() {
			return priceAmountMicros;
		}
	}
}
