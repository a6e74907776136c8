/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package o0;

import com.android.billingclient.api.BillingResult;

/**
 * Receives the state of the connection to the billing service.
 */
public interface d_2 {

	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
