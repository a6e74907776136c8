package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.hg.framework.AppCase;

import org.junit.Test;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;

public class InterstitialTest extends AppCase {

	private static void create(String key, String response, String reward) {
		HashMap<String, String> config = new HashMap<String, String>();
		config.put("interstitial.response", response);
		config.put("interstitial.reward", reward);
		// The number given to configure comes back as the callback object of each engine call, as
		// the check on lastCall().object shows.
		InterstitialManager.configure(12);
		assertTrue(InterstitialManager.create(key, "com.hg.standin.StandInInterstitialBackend", config));
		InterstitialManager.init(key);
		idle();
	}

	@Test
	public void interstitialIsReceivedShownOnceAndDismissed() {
		create("inter", "loaded", "0");
		InterstitialManager.init("unknown");
		InterstitialManager.requestInterstitial("inter");
		idle();
		assertTrue(InterstitialManager.isInterstitialReady("inter"));
		InterstitialManager.showInterstitial("inter");
		idle();
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
		// A second show with nothing loaded still yields a "3:" callback.
		InterstitialManager.showInterstitial("inter");
		idle();
		assertEquals("[0:, 3:, 3:]", callbacks("inter").toString());
		assertEquals(12, lastCall().object);
		InterstitialManager.dispose("inter");
		assertFalse(InterstitialManager.isInterstitialReady("inter"));
	}

	@Test
	public void rewardedUnansweredAndFailedRequests() {
		create("rewarded", "loaded", "5");
		InterstitialManager.requestInterstitial("rewarded");
		idle();
		assertEquals("[1:5]", callbacks("rewarded").toString());

		create("silent", "none", "0");
		InterstitialManager.requestInterstitial("silent");
		InterstitialManager.requestInterstitial("silent");
		// After 19 seconds the request without an answer has produced nothing. After 21 seconds it
		// has produced a single "2:1", even though it was requested twice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertTrue(callbacks("silent").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[2:1]", callbacks("silent").toString());

		create("broken", "failed", "0");
		InterstitialManager.requestInterstitial("broken");
		idle();
		// A refused request reports "2:0" without waiting for any timeout.
		assertEquals("[2:0]", callbacks("broken").toString());
	}
}
