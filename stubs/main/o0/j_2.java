/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package o0;

/**
 * What an owned purchases query asks for: the product type.
 */
public class j_2 {

	public String productType;

	public static Builder b() {
		return new Builder();
	}

	public static class Builder {

		private final j_2 params = new j_2();

		public Builder b(String productType) {
			params.productType = productType;
			return this;
		}

		public j_2 a() {
			return params;
		}
	}
}
