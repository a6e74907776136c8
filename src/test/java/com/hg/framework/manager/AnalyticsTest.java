package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hg.framework.AppCase;
import com.hg.standin.StandInAnalyticsBackend;

import org.junit.Test;

import java.util.Arrays;

public class AnalyticsTest extends AppCase {

	@Test
	public void eventsAndViewsReachTheBackendOnTheUiThread() throws Exception {
		// received is static and outlives a test, so it is emptied before the first call.
		StandInAnalyticsBackend.received.clear();
		assertTrue(AnalyticsManager.create("stats", "com.hg.standin.StandInAnalyticsBackend", new java.util.HashMap<String, String>()));
		AnalyticsManager.init("stats");
		AnalyticsManager.init("unknown");
		Thread engine = new Thread(() -> {
			AnalyticsManager.logEvent("stats", "start");
			AnalyticsManager.logEventWithValue("stats", "score", 7);
			AnalyticsManager.logEventWithIntegerParameter("stats", "level", "number", 3);
			AnalyticsManager.logEventWithStringParameter("stats", "shop", "item", "sword");
			AnalyticsManager.logEventWithStringParameterAndValue("stats", "buy", "item", "shield", 2);
			AnalyticsManager.enterView("stats", "menu");
			AnalyticsManager.logEvent("unknown", "lost");
		});
		engine.start();
		engine.join();
		// Right after join only the init entry is there, because the calls from the engine thread
		// wait in the main looper until idle() runs them.
		assertEquals(Arrays.asList("stats init"), StandInAnalyticsBackend.received);
		idle();
		AnalyticsManager.dispose("stats");
		// After dispose the "stats" backend no longer gets calls, so "after" never shows up in the
		// expected list.
		AnalyticsManager.logEvent("stats", "after");
		idle();
		assertEquals(Arrays.asList("stats init", "stats event start", "stats event score 7", "stats event level number=3",
				"stats event shop item='sword'", "stats event buy item='shield' 2", "stats view menu", "stats dispose"),
				StandInAnalyticsBackend.received);
	}
}
