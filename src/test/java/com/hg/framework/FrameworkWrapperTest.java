/*
 * Exercises the static FrameworkWrapper entry points, one behaviour per test, inside the running
 * activity that AppCase provides. Each test calls the wrapper and runs the main looper with idle()
 * wherever work only shows up after the looper runs. It then checks what Robolectric's shadows
 * recorded (started intents, toasts, dialogs, the vibrator, the process kill) or what reached
 * Engine. Engine.calls keeps each call in order. As the asserts read it, callbacks("") lists the
 * recorded callbacks as method:arguments, so results are compared against strings such as "[2:1,
 * 2:0]".
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.Toast;

import com.hg.engine.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class FrameworkWrapperTest extends AppCase {

	@Test
	public void eachLogLevelReachesEngine() {
		FrameworkWrapper.logVerbose("v");
		FrameworkWrapper.logDebug("d");
		FrameworkWrapper.logInfo("i");
		FrameworkWrapper.logWarning("w");
		FrameworkWrapper.logError("e");
		String[] texts = {"v", "d", "i", "w", "e"};
		// Levels are numbered in call order, from verbose 0 to error 4. Each call is recorded with
		// the level as method and the text as key.
		for (int level = 0; level < 5; ++level) {
			Engine.Call call = Engine.calls.get(level);
			assertEquals("log", call.kind);
			assertEquals(level, call.method);
			assertEquals(texts[level], call.key);
		}
	}

	@Test
	public void rateMeOpensStorePageOrGivenUrl() {
		// An empty URL falls back to the store page of the running package, here
		// com.hg.framework.core.
		FrameworkWrapper.openRateMe("");
		assertEquals("market://details?id=com.hg.framework.core", shadowOf(app).getNextStartedActivity().getDataString());
		FrameworkWrapper.openRateMe("https://rate.example/me");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://rate.example/me", intent.getDataString());
	}

	@Test
	public void toastDurationMapsMillisecondsToShortOrLong() {
		// 3500 ms is reported as LENGTH_LONG and 2000 ms as LENGTH_SHORT. idle() is needed because
		// the toast only appears after the main looper runs.
		FrameworkWrapper.displayToast("long one", 3500);
		idle();
		assertEquals("long one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		FrameworkWrapper.displayToast("short one", 2000);
		idle();
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		// Toast.LENGTH_LONG is itself the value 1, so a value that is already a duration constant
		// still comes back as LONG.
		FrameworkWrapper.displayToast("as given", Toast.LENGTH_LONG);
		idle();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void openUrlWithoutBrowserShowsInAppWebDialog() {
		// No activity resolves the VIEW intent in this test, so nothing is started and the page is
		// loaded into a WebView inside an AlertDialog instead.
		FrameworkWrapper.openURL("https://news.example/page");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) shadowOf(dialog).getView();
		assertEquals("https://news.example/page", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void openUrlWithBrowserStartsIt() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/page"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.browser";
		info.activityInfo.name = "com.browser.Main";
		// Registering a resolver for the exact VIEW intent makes a browser appear installed, so
		// openURL starts the intent rather than showing the dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);
		FrameworkWrapper.openURL("https://news.example/page");
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://news.example/page", started.getDataString());
	}

	@Test
	public void sharePictureServedFromCacheAndOutcomeReachesEngine() throws Exception {
		File shots = new File(app.getFilesDir(), "shots");
		shots.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(shots, "pic.png"))) {
			out.write(new byte[]{1, 2, 3});
		}
		// The path is given with backslashes, so share has to accept Windows-style separators and
		// still find the file.
		String windowsPath = new File(shots, "pic.png").getPath().replace("/", "\\");
		FrameworkWrapper.share(3, 4, "Title", "Text", windowsPath);

		// The picture is copied into cache/hgutil_shared and offered through a content URI that
		// carries read permission, not as the original file path.
		File copy = new File(app.getCacheDir(), "hgutil_shared/pic.png");
		assertEquals(3, copy.length());
		Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

		// Returning RESULT_OK for the chooser reports callback method 4 with argument 1 and
		// deletes the cached copy.
		shadowOf(app).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
		assertEquals("[4:1]", callbacks("").toString());
		assertFalse(copy.exists());

		// With nothing to share, no chooser is started.
		FrameworkWrapper.share(3, 4, null, null, null);
		assertNull(shadowOf(app).getNextStartedActivityForResult());
	}

	/**
	 * Shows a dialog for the given callback object with callback method 2 and the given cancel
	 * label, then runs the looper so the dialog exists before the caller reaches it.
	 */
	private static void systemDialog(int object, String cancel) {
		FrameworkWrapper.displaySystemDialog(object, 2, "Title", "Message", "Yes", cancel);
		idle();
	}

	@Test
	public void systemDialogReportsConfirmCancelAndDismiss() {
		systemDialog(9, "No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		systemDialog(9, "No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With no cancel label, cancelling counts as confirmation (2:1). With a label, cancelling
		// counts as cancel (2:0), just like the negative button.
		systemDialog(9, null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		systemDialog(9, "No");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("[2:1, 2:0, 2:1, 2:0]", callbacks("").toString());

		// Callback object 0 means no callback, so the click adds nothing and the count stays at
		// four.
		systemDialog(0, "No");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, callbacks("").size());
	}

	@Test
	public void datesFollowTheDefaultLocale() {
		// The default locale and time zone are global to the JVM, so they are restored in finally
		// for the other tests.
		Locale before = Locale.getDefault();
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		try {
			Locale.setDefault(Locale.US);
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
			// 86400000 ms is one day after the epoch, which in UTC with the US locale is the short
			// date 1/2/70. One more hour gives 1:00 in the long form.
			assertEquals("1/2/70", FrameworkWrapper.formatTimestampToLocalizedDate(86400000L));
			String longDate = FrameworkWrapper.formatTimestampToLocalizedDateLong(86400000L + 3600000L);
			assertTrue(longDate, longDate.startsWith("January 2, 1970") && longDate.contains("1:00"));
		} finally {
			Locale.setDefault(before);
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void deviceAndAppFactsComeFromTheRunningApp() {
		// Version, package name and SDK level are those of the app under test.
		assertEquals("1.0.3", FrameworkWrapper.getVersionNumber());
		assertEquals("com.hg.framework.core", FrameworkWrapper.getPackageName());
		assertEquals(35, FrameworkWrapper.getSDKVersion());
		assertEquals(app.getResources().getDisplayMetrics().densityDpi, FrameworkWrapper.getDisplayDensity());
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// The locale string is the language, an underscore, then the country, so ENGLISH, which
		// has no country, gives "en_".
		assertEquals("de_DE", FrameworkWrapper.getCurrentLocale());
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("en_", FrameworkWrapper.getCurrentLocale());
		Locale.setDefault(before);

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Total memory of 3 GiB, set on the ActivityManager shadow, comes back unchanged in bytes.
		memory.totalMem = 3L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3L << 30, FrameworkWrapper.getMemorySize());

		assertEquals("UI Thread", FrameworkWrapper.getThreadInfo());
		assertTrue(FrameworkWrapper.getExternalImageDirectory().endsWith("Pictures"));
		assertFalse(FrameworkWrapper.getExternalStorageDirectory().isEmpty());
		assertNull(FrameworkWrapper.openAssetFileDescriptor("missing.bin"));
		assertNotEquals(FrameworkWrapper.getRandomUUID(), FrameworkWrapper.getRandomUUID());

		// The first call stores the ID in the "options" preferences under UniqueIdent. The second
		// call returns that stored value rather than a new one.
		String id = FrameworkWrapper.getUniqueInstallationID();
		assertEquals(id, app.getSharedPreferences("options", 0).getString("UniqueIdent", null));
		assertEquals(id, FrameworkWrapper.getUniqueInstallationID());
	}

	@Test
	public void safeAreaInsetsComeFromTheDisplayCutout() {
		// Without a cutout, every side reports 0.
		assertEquals(0.0f, FrameworkWrapper.getSafeAreaInset(0), 0.0f);
		DisplayCutout cutout = new DisplayCutout(Insets.of(10, 20, 30, 40), null, new Rect(0, 0, 10, 20), null, null);
		shadowOf(app.getWindowManager().getDefaultDisplay()).setDisplayCutout(cutout);
		// The cutout's insets are 10, 20, 30, 40 as left, top, right, bottom. Index 0 reads top, 1
		// left, 2 bottom and 3 right, and any other index gives 0.
		assertEquals(20.0f, FrameworkWrapper.getSafeAreaInset(0), 0.0f);
		assertEquals(10.0f, FrameworkWrapper.getSafeAreaInset(1), 0.0f);
		assertEquals(40.0f, FrameworkWrapper.getSafeAreaInset(2), 0.0f);
		assertEquals(30.0f, FrameworkWrapper.getSafeAreaInset(3), 0.0f);
		assertEquals(0.0f, FrameworkWrapper.getSafeAreaInset(4), 0.0f);
	}

	@Test
	public void propertiesFallBackToTheDefault() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("int", "12");
		p.put("big", "3000000000");
		p.put("bool", "TRUE");
		p.put("word", "yes");
		p.put("float", "0.5");
		p.put("empty", "");
		assertEquals(12, FrameworkWrapper.getIntegerProperty("int", p, 5));
		// 3000000000 is above Integer.MAX_VALUE, so the int parse fails and the default 5 comes
		// back, while the long parse of the same value succeeds.
		assertEquals(5, FrameworkWrapper.getIntegerProperty("big", p, 5));
		assertEquals(5, FrameworkWrapper.getIntegerProperty("none", p, 5));
		assertEquals(3000000000L, FrameworkWrapper.getLongProperty("big", p, 1L));
		assertEquals(1L, FrameworkWrapper.getLongProperty("word", p, 1L));
		assertTrue(FrameworkWrapper.getBooleanProperty("bool", p, false));
		// A present value that is not "true" in any letter case parses to false rather than
		// falling back to the default. Only a missing key gives the default.
		assertFalse(FrameworkWrapper.getBooleanProperty("word", p, true));
		assertTrue(FrameworkWrapper.getBooleanProperty("none", p, true));
		assertEquals(0.5f, FrameworkWrapper.getFloatProperty("float", p, 2f), 0f);
		assertEquals(2f, FrameworkWrapper.getFloatProperty("word", p, 2f), 0f);
		// An empty value counts as present and is returned as is, not replaced by the default.
		assertEquals("", FrameworkWrapper.getStringProperty("empty", p, "d"));
		assertEquals("d", FrameworkWrapper.getStringProperty("none", p, "d"));
	}

	@Test
	public void vibrateForTheGivenSeconds() {
		shadowOf(app).grantPermissions("android.permission.VIBRATE");
		assertTrue(FrameworkWrapper.isVibraSupported());
		// Seconds are converted to milliseconds, so 0.25 becomes 250.
		FrameworkWrapper.vibrate(0.25f);
		assertEquals(250L, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void safeAreaListenerFiresUntilRemoved() {
		// Registers object 5 with method 9. The first insets dispatch reports 9 with no arguments
		// to object 5; after removal, the second dispatch adds nothing.
		FrameworkWrapper.addSafeAreaChangeListener(5, 9);
		app.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		FrameworkWrapper.removeSafeAreaChangeListener(5, 9);
		app.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
		assertEquals("[9:]", callbacks("").toString());
		assertEquals(5, lastCall().object);
	}

	@Test
	public void keepScreenOnGalleryShutdownAndAssert() {
		FrameworkWrapper.setKeepScreenOn(true);
		idle();
		assertTrue(app.findViewById(android.R.id.content).getKeepScreenOn());

		// The path is sent to the media scanner as a file URI broadcast.
		FrameworkWrapper.updateDeviceGallery("/sdcard/Pictures/shot.png");
		Intent scan = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/Pictures/shot.png", scan.getDataString());

		// Robolectric records the kill of the process rather than ending the test JVM.
		FrameworkWrapper.shutdown();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		FrameworkWrapper.hgAssert(true, "fine");
		try {
			// A false condition throws a RuntimeException that carries the message; fail() catches
			// the case where the call returns instead.
			FrameworkWrapper.hgAssert(false, "broken");
			fail();
		} catch (RuntimeException e) {
			assertEquals("broken", e.getMessage());
		}
	}
}
