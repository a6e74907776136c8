/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package o0;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the outcome of purchase flows.
 */
public interface i_2 {

	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
