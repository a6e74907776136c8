/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package o0;

/**
 * Consumes a purchase: the purchase token.
 */
public class e_2 {

	public String purchaseToken;

	public static Builder b() {
		return new Builder();
	}

	public static class Builder {

		private final e_2 params = new e_2();

		public Builder b(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		public e_2 a() {
			return params;
		}
	}
}
