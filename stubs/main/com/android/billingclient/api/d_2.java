/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

/**
 * The client's pending purchases setting.
 */
public class d_2 {

	public static Builder c() {
		return new Builder();
	}

	public static class Builder {

		/** Allows pending one-time purchases. */
		public Builder b() {
			return this;
		}

		public d_2 a() {
			return new d_2();
		}
	}
}
