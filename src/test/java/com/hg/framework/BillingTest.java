/*
 * Robolectric tests that drive BillingManager with the BillingBackendGooglePlay class name. They
 * check the callbacks reaching the engine for each key, written as "method:args". Before each test
 * the configuration gets a fresh RSA public key as the developer key, one managed item and one
 * consumable item. Two entries are also added to a_2.products, and BillingManager is configured
 * with callback object 13. Separate keys such as "shop" and "offline" keep the backends apart
 * within one test.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.e_2;
import com.hg.engine.Engine;
import com.hg.framework.manager.BillingManager;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.List;

public class BillingTest extends AppCase {

	private static final String BACKEND = "com.hg.framework.BillingBackendGooglePlay";

	private HashMap<String, String> config;

	@Before
	public void configure() throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		config = new HashMap<String, String>();
		// Only the public half is kept, Base64-encoded with NO_WRAP so that the value is a single
		// line.
		config.put("googleplay.developer.key", Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		// Ids use the form "framework;store": gold maps to com.game.gold, and coins is the only
		// consumable.
		config.put("billingmanager.managed.item.0", "gold;com.game.gold");
		config.put("billingmanager.consumable.item.0", "coins;com.game.coins");
		a_2.products.add(new e_2("com.game.gold", "Gold", new e_2.b_2("1,99 €", 1990000L, "EUR")));
		// com.game.other matches no registered item, so item information is expected to report
		// gold only.
		a_2.products.add(new e_2("com.game.other", "Other", new e_2.b_2("5,00 €", 5000000L, "EUR")));
		BillingManager.configure(13);
	}

	@After
	public void reset() {
		// These fields are reached statically and would carry over into the next test, so they are
		// reset here.
		a_2.available = true;
		a_2.products.clear();
		a_2.owned.clear();
		a_2.flowPurchases.clear();
	}

	private void start(String name) {
		assertTrue(BillingManager.create(name, BACKEND, config));
		BillingManager.init(name);
		idle();
	}

	private static Purchase boughtGold() throws JSONException {
		return new Purchase("{\"productId\":\"com.game.gold\",\"purchaseState\":1,\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl");
	}

	private static List<String> awaitCallbacks(String key) throws InterruptedException {
		// Polls up to 250 times with 20 ms sleeps, about 5 s in all, and returns as soon as any
		// callback for key exists.
		for (int i = 0; i < 250 && callbacks(key).isEmpty(); ++i) {
			Thread.sleep(20);
		}
		return callbacks(key);
	}

	@Test
	public void createNeedsDeveloperKeyAndItems() {
		assertTrue(BillingManager.create("shop", BACKEND, config));
		config.remove("billingmanager.managed.item.0");
		// Removing only the managed item still succeeds; create fails once neither item list has
		// an entry.
		assertTrue(BillingManager.create("shop", BACKEND, config));
		config.remove("billingmanager.consumable.item.0");
		assertFalse(BillingManager.create("shop", BACKEND, config));
		assertTrue(lastCall().key.contains("No items were registered"));
		// A bare id with no store part counts as an item, so the next failure comes from the
		// missing developer key alone.
		config.put("billingmanager.consumable.item.0", "coins");
		config.remove("googleplay.developer.key");
		assertFalse(BillingManager.create("shop", BACKEND, config));
		assertTrue(lastCall().key.contains("Missing developer key"));
		assertEquals(4, lastCall().method);
		BillingManager.init("unknown");
		idle();
	}

	@Test
	public void supportedOnceSetupHasFinished() throws Exception {
		start("shop");
		BillingManager.requestInAppPurchaseSupported("shop");
		// The test expects method 3 with "1" after setup. A key that was never created gets "0" at
		// once, without idle.
		assertEquals("[3:1]", awaitCallbacks("shop").toString());
		BillingManager.requestInAppPurchaseSupported("nobody");
		assertEquals("[3:0]", callbacks("nobody").toString());

		a_2.available = false;
		start("offline");
		BillingManager.requestInAppPurchaseSupported("offline");
		assertEquals("[3:0]", awaitCallbacks("offline").toString());
	}

	@Test
	public void itemInformationForRegisteredItemsThenTheEnd() {
		start("shop");
		BillingManager.requestItemInformation("shop");
		idle();
		// Expected: method 5 for each item the store knows, carrying framework id, name and price,
		// then method 4 with no args. When the store is unavailable, only the closing 4 arrives.
		assertEquals("[5:gold,Gold,1,99 €, 4:]", callbacks("shop").toString());

		a_2.available = false;
		start("offline");
		BillingManager.requestItemInformation("offline");
		idle();
		assertEquals("[4:]", callbacks("offline").toString());
	}

	@Test
	public void purchaseEndsUnpaid() throws Exception {
		start("shop");
		BillingManager.requestPurchase("shop", "unknown");
		BillingManager.requestPurchase("shop", "gold");
		// Before item information has been requested, even a registered item gets method 1 with
		// "0" at once.
		assertEquals("[1:unknown,0, 1:gold,0]", callbacks("shop").toString());
		BillingManager.requestItemInformation("shop");
		idle();
		Engine.calls.clear();

		BillingManager.requestPurchase("shop", "gold");
		assertTrue(callbacks("shop").isEmpty());
		idle();
		assertEquals("[1:gold,1]", callbacks("shop").toString());

		a_2.flowPurchases.add(boughtGold());
		BillingManager.requestPurchase("shop", "gold");
		idle();
		// With a purchase queued in a_2.flowPurchases, "3" follows, yet the item still does not
		// read as purchased.
		assertEquals("[1:gold,1, 1:gold,3]", callbacks("shop").toString());
		assertFalse(BillingManager.requestItemPurchased("shop", "gold"));

		BillingManager.consumePurchase("shop", "gold");
		idle();
		assertEquals(2, callbacks("shop").size());
	}

	@Test
	public void purchasedStateBehindTheCheck() {
		start("shop");
		// The fire methods alone mark items as purchased, and dispose clears that state for the
		// key.
		BillingManager.fireOnRequestPurchaseSuccess("shop", "gold", 1);
		BillingManager.fireOnTransactionRestored("shop", "coins", 1);
		assertTrue(BillingManager.requestItemPurchased("shop", "gold"));
		assertTrue(BillingManager.requestItemPurchased("shop", "coins"));
		assertTrue(BillingManager.isItemConsumable("shop", "coins"));
		assertFalse(BillingManager.isItemConsumable("shop", "gold"));
		BillingManager.dispose("shop");
		idle();
		assertFalse(BillingManager.requestItemPurchased("shop", "gold"));
	}

	@Test
	public void restoreVerifiesOwnedPurchasesThenEnds() throws Exception {
		start("shop");
		BillingManager.requestRestorePurchases("shop");
		idle();
		assertEquals("[2:]", callbacks("shop").toString());
		Engine.calls.clear();

		a_2.owned.add(boughtGold());
		a_2.owned.add(new Purchase("{\"productId\":\"com.game.coins\",\"purchaseState\":1}", "c2lnbmF0dXJl"));
		BillingManager.requestRestorePurchases("shop");
		idle();
		// Each owned purchase comes back as method 1 with "3" under its framework id, before the
		// closing method 2.
		assertEquals("[1:gold,3, 1:coins,3, 2:]", callbacks("shop").toString());
		assertFalse(BillingManager.requestItemPurchased("shop", "gold"));

		a_2.available = false;
		start("offline");
		BillingManager.requestRestorePurchases("offline");
		idle();
		assertEquals("[2:]", callbacks("offline").toString());
	}

	@Test
	public void responseCodesMapToErrors() {
		BillingBackendGooglePlay backend = new BillingBackendGooglePlay("codes", config);
		// The backend is built directly, without create or init. Each code is expected to yield
		// one BillingError ordinal: 7 gives 4, 8 gives 5, 4 gives 2, 1 gives 1, and 6 gives 0.
		for (int code : new int[]{7, 8, 4, 1, 6}) {
			backend.onPurchasesUpdated(new BillingResult(code), null);
		}
		assertEquals("[1:null,4, 1:null,5, 1:null,2, 1:null,1, 1:null,0]", callbacks("codes").toString());
	}
}
