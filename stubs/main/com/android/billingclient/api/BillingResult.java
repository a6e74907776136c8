/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

public class BillingResult {

	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	/** The response code: 0 ok, 1 user cancelled, 3 billing unavailable, 8 item not owned, -1 disconnected. */
	public int c() {
		return responseCode;
	}
}
