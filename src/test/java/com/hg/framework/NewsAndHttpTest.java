/*
 * Runs checkNewsItems, showNewsPage and httpGetRequest against a local HTTP server started fresh
 * for each test. The server records the last query string and returns one of three bodies: a small
 * JSON body, a valid JSON object padded with 250 spaces under /long, or a 404 under /missing. The
 * wrapper's network results arrive on another thread, so awaitCallback polls until a callback is
 * recorded before the asserts read it.
 */
package com.hg.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.hg.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class NewsAndHttpTest extends AppCase {

	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String lastQuery;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			String path = exchange.getRequestURI().getPath();
			byte[] body = (path.equals("/long") ? "{\"news\": \"4\"}" + " ".repeat(250) : "{\"news\": \"3\", \"updates\": \"12\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static Engine.Call awaitCallback() throws InterruptedException {
		// Polls every 20 ms for up to 500 rounds, about ten seconds, and then returns lastCall()
		// whether or not a callback arrived.
		for (int i = 0; i < 500 && callbacks("").isEmpty(); ++i) {
			Thread.sleep(20);
		}
		return lastCall();
	}

	private String[] newsCounts(String path) throws InterruptedException {
		// Clearing first makes awaitCallback wait for this request's callback rather than seeing
		// the previous one.
		Engine.calls.clear();
		FrameworkWrapper.checkNewsItems(1, 2, "android", base + path);
		return awaitCallback().args;
	}

	@Test
	public void newsCountsComeBackAsTwoStrings() throws Exception {
		assertArrayEquals(new String[]{"3", "12"}, newsCounts("/news"));
		// The query starts with webview, the platform and the language, and ends with itemCount.
		assertTrue(lastQuery, lastQuery.startsWith("webview&platform=android&lang=") && lastQuery.endsWith("&itemCount"));
		// A 404 and an over-long body both report zero news and zero updates, even though the JSON
		// under /long holds news 4.
		assertArrayEquals(new String[]{"0", "0"}, newsCounts("/missing"));
		assertArrayEquals(new String[]{"0", "0"}, newsCounts("/long"));
	}

	@Test
	public void newsPageStartsRecordsViewAndReportsClose() {
		SharedPreferences prefs = app.getSharedPreferences("frameworkData", 0);
		// Seeds a previous view so the page URL can be checked for the old version and time.
		prefs.edit().putString("framework.news.lastviewed", "1700000000").putString("framework.news.lastviewed.version", "1.0.1").commit();
		FrameworkWrapper.showNewsPage(4, 6, "ios", base + "/page");
		idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsPageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("com.hg.news.extra.callbackObject", 0));
		assertEquals("ios", intent.getStringExtra("com.hg.news.extra.platform"));
		// Opening the page overwrites the record with the current time in seconds and the current
		// version, 1.0.3.
		long viewed = Long.parseLong(prefs.getString("framework.news.lastviewed", "0"));
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - viewed) < 5);
		assertEquals("1.0.3", prefs.getString("framework.news.lastviewed.version", null));

		NewsPageActivity page = Robolectric.buildActivity(NewsPageActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertTrue(url.startsWith(base + "/page?webview&platform=ios&lang="));
		// The URL carries the values stored before the page opened, not the ones just written.
		assertTrue(url.endsWith("&version=1.0.1&since=1700000000"));
		// Finishing the page reports callback method 6 with no arguments to object 4.
		page.finish();
		assertEquals("[6:]", callbacks("").toString());
		assertEquals(4, lastCall().object);
	}

	@Test
	public void httpGetReportsStatusAndBody() throws Exception {
		FrameworkWrapper.httpGetRequest(8, 1, base + "/data");
		Engine.Call call = awaitCallback();
		assertEquals(8, call.object);
		assertArrayEquals(new String[]{"200"}, call.args);
		assertEquals("{\"news\": \"3\", \"updates\": \"12\"}", new String(call.data, StandardCharsets.UTF_8));

		// With the server stopped the request fails, which reports status 0 and a null body.
		server.stop(0);
		Engine.calls.clear();
		FrameworkWrapper.httpGetRequest(8, 1, base + "/data");
		call = awaitCallback();
		assertArrayEquals(new String[]{"0"}, call.args);
		assertNull(call.data);
	}
}
