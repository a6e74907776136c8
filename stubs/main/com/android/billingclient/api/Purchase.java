/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store hands it over: its JSON data and the store's signature of that data.
 */
public class Purchase {

	private final String originalJson;
	private final String signature;
	private final JSONObject data;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.data = new JSONObject(originalJson);
	}

	/** The signed JSON data. */
	public String a() {
		return originalJson;
	}

	/** The purchase state: 1 purchased, 2 pending, 0 unknown. */
	public int b() {
		return data.optInt("purchaseState", 0);
	}

	/** The purchase token. */
	public String c() {
		return data.optString("purchaseToken", null);
	}

	/** The signature of a(). */
	public String d() {
		return signature;
	}

	/** Whether the purchase is acknowledged. */
	public boolean e() {
		return data.optBoolean("acknowledged", false);
	}
}
