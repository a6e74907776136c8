/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package o0;

/**
 * Acknowledges a purchase: the purchase token.
 */
public class a_2 {

	public String purchaseToken;

	public static Builder b() {
		return new Builder();
	}

	public static class Builder {

		private final a_2 params = new a_2();

		public Builder b(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public a_2 a() {
			return params;
		}
	}
}
