/*
 * Stand-in for the Google Play billing client, which no registry serves here (see README). Only the
 * members that BillingBackendGooglePlay calls, under the short names it uses.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. It answers unpaid: setup succeeds, nothing is owned and a purchase flow ends
 * cancelled by the user. Only a test's own call fills the static lists below. Results reach the
 * listeners on the main thread after the call that asked for them has returned, as from the store.
 */
public class a_2 {

	/** False: the device has no billing service, setup and queries answer 3 (billing unavailable). */
	public static boolean available = true;
	/** The products the store offers. */
	public static final List<e_2> products = new ArrayList<>();
	/** The purchases the user owns. */
	public static final List<Purchase> owned = new ArrayList<>();
	/** Purchases that the next purchase flows end with, one a flow, instead of a cancel. */
	public static final List<Purchase> flowPurchases = new ArrayList<>();

	private final o0.i_2 purchasesUpdatedListener;
	private boolean connected;

	private a_2(o0.i_2 purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	public static Builder e(Context context) {
		return new Builder();
	}

	public static class Builder {

		private o0.i_2 listener;

		public Builder d(o0.i_2 listener) {
			this.listener = listener;
			return this;
		}

		public Builder c(d_2 pendingPurchasesParams) {
			return this;
		}

		/** Allows pending purchases. */
		public Builder b() {
			return this;
		}

		public a_2 a() {
			return new a_2(listener);
		}
	}

	public interface ProductDetailsListener {
		void a(BillingResult result, g_2 productDetailsResult);
	}

	public interface PurchasesListener {
		void a(BillingResult result, List<Purchase> purchases);
	}

	public interface ConsumeListener {
		void a(BillingResult result, String purchaseToken);
	}

	public interface AcknowledgeListener {
		void a(BillingResult result);
	}

	private static void later(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private int state() {
		if (!available) {
			return 3;
		}
		return connected ? 0 : -1;
	}

	private static Purchase ownedPurchase(String purchaseToken) {
		for (Purchase purchase : owned) {
			if (purchaseToken.equals(purchase.c())) {
				return purchase;
			}
		}
		return null;
	}

	/** Starts the connection. */
	public void h(o0.d_2 listener) {
		connected = available;
		listener.onBillingSetupFinished(new BillingResult(state()));
	}

	/** Ends the connection. */
	public void c() {
		connected = false;
	}

	/** Queries the details of the products that the params name. */
	public void f(f_2 params, ProductDetailsListener listener) {
		final int code = state();
		final List<e_2> found = new ArrayList<>();
		for (f_2.b_2 product : params.products) {
			for (e_2 details : products) {
				if (code == 0 && details.c().equals(product.productId)) {
					found.add(details);
				}
			}
		}
		later(() -> listener.a(new BillingResult(code), new g_2(found)));
	}

	/** Launches a purchase flow; its outcome reaches the purchases updated listener. */
	public BillingResult d(Activity activity, c_2 params) {
		if (state() != 0) {
			return new BillingResult(state());
		}
		if (flowPurchases.isEmpty()) {
			later(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(1), null));
		} else {
			final List<Purchase> bought = new ArrayList<>();
			bought.add(flowPurchases.remove(0));
			later(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(0), bought));
		}
		return new BillingResult(0);
	}

	/** Queries the purchases the user owns. */
	public void g(o0.j_2 params, PurchasesListener listener) {
		final int code = state();
		final List<Purchase> found = new ArrayList<>();
		if (code == 0) {
			found.addAll(owned);
		}
		later(() -> listener.a(new BillingResult(code), found));
	}

	/** Consumes an owned purchase, so that it can be bought again. */
	public void b(o0.e_2 params, ConsumeListener listener) {
		final Purchase purchase = state() == 0 ? ownedPurchase(params.purchaseToken) : null;
		owned.remove(purchase);
		later(() -> listener.a(new BillingResult(purchase != null ? 0 : 8), params.purchaseToken));
	}

	/** Acknowledges an owned purchase. */
	public void a(o0.a_2 params, AcknowledgeListener listener) {
		final Purchase purchase = state() == 0 ? ownedPurchase(params.purchaseToken) : null;
		later(() -> listener.a(new BillingResult(purchase != null ? 0 : 8)));
	}
}
