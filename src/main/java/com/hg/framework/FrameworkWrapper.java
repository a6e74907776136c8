/*
 * Static bridge that native game code calls for platform services: logging, toasts, URLs and
 * in-app web dialogs, sharing, system dialogs, permissions, device and locale queries, HTTP GETs,
 * local notifications, news pages, vibration and the soft keyboard. Most calls get the current
 * activity through getActivity and post UI work with runOnUiThread. Results go back to native code
 * through NativeMessageHandler.fireNativeCallback with the caller's callback object and method
 * integers, usually as string arguments. Shared state lives in static fields and shared
 * preferences: pending permission callbacks keyed by request code, the cached package name and
 * version, the vibration check, the keyboard request code and the list of scheduled alarms.
 * startup creates the notification channel that scheduleNotification posts to and obtains the
 * request code that openSoftKeyboard uses.
 */
package com.hg.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.DisplayCutout;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.core.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class FrameworkWrapper {

	private static final String TAG = "FrameworkWrapper";

	// cocos2d-x bridge methods
	public static void logVerbose(String message) {
		// The native log level rises from 0 here to 4 in logError.
		FrameworkWrapperPlatform.nativeLog(0, message);
	}

	public static void logDebug(String message) {
		FrameworkWrapperPlatform.nativeLog(1, message);
	}

	public static void logInfo(String message) {
		FrameworkWrapperPlatform.nativeLog(2, message);
	}

	public static void logWarning(String message) {
		FrameworkWrapperPlatform.nativeLog(3, message);
	}

	public static void logError(String message) {
		FrameworkWrapperPlatform.nativeLog(4, message);
	}

	// Rate me dialogs
	public static void openRateMe(String rateMeUrl) {
		String url = rateMeUrl;
		if (null == url || url.isEmpty()) {
			// A null or empty URL falls back to the market details page of this package, built
			// from getPackageName().
			url = "market://details?id=" + getPackageName();
		}

		// Opens URL in the browser
		Activity currentActivity = getActivity();
		// Runs on the calling thread, and startActivity throws if no app handles the URI; unlike
		// openURL there is no in-app fallback.
		currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	// Toasts
	public static void displayToast(final String message, final int duration) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int androidDuration = duration;

				// Durations other than SHORT or LONG are given in milliseconds; map them to one of the two
				if (androidDuration != Toast.LENGTH_LONG && androidDuration != Toast.LENGTH_SHORT) {
					// Example: 3000 becomes LENGTH_LONG, while 1500 or 2000 becomes LENGTH_SHORT;
					// the two constants themselves pass through unchanged.
					if (duration > 2000) {
						androidDuration = Toast.LENGTH_LONG;
					} else {
						androidDuration = Toast.LENGTH_SHORT;
					}
				}

				Toast.makeText(getActivity(), message, androidDuration).show();
			}
		});
	}

	public static void openURL(final String url) {

		final Activity activity = getActivity();
		// Resolving the browser and showing the fallback dialog both run on the UI thread, since
		// showWebDialog builds views.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// create the intent:
				boolean openUrlFailed = true;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					ComponentName browserComponent = intent.resolveActivity(getActivity().getPackageManager());

					// true, if there is no browser available
					boolean noBrowserFound = true;

					if (browserComponent != null) {
						// A resolved component whose name contains BrowserStub counts as no
						// browser, the same as no resolution at all.
						noBrowserFound = browserComponent.toShortString().contains("BrowserStub");
					}

					// Amazon Fire TV devices (model "AFT...") always use the in-app fallback
					boolean noBrowserForDevice = android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("AFT");

					// A boolean resource that forces the in-app dialog for every URL.
					boolean skipOpenIntent = activity.getResources().getBoolean(R.bool.open_url_in_app);

					if (skipOpenIntent || noBrowserFound || noBrowserForDevice) {
						openUrlFailed = true;
					} else {
						activity.startActivity(intent);
						openUrlFailed = false;
					}

				} catch (Exception e) {
					// Any failure, including startActivity finding no handler, sends the URL to
					// the in-app dialog instead; native code gets no report.
					openUrlFailed = true;
				}

				// fall back to showing a browser dialog in-app:
				if (openUrlFailed) {
					String ok;
					try {
						ok = activity.getResources().getString(android.R.string.ok);
					} catch (Resources.NotFoundException e) {
						// in the unlikely case that this doesn't exist on the device, just fall back to hardcoded string.
						ok = "Ok";
					}
					// No title is given, and the dialog's only button dismisses it using the
					// localized Ok label.
					showWebDialog(null, url.toString(), ok);
				}
			}
		});
	}

	public static void share(final int callbackObjekt, final int callbackNachricht, final String title, final String text, final String picture) {

		// no operation when all parameters are null
		if (title == null && text == null && picture == null) {
			return;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		File f = null;

		// if a picture was passed, restrict sending to pictures and copy file to the "hgutil_shared" cache folder
		if (picture != null) {
			Activity activity = getActivity();
			// Backslashes become slashes so the last-slash split finds the file name, e.g.
			// a\b\shot.png becomes a/b/shot.png and then shot.png.
			String localPathPicture = picture.replace("\\", "/");

			// The picture is copied into the app cache and shared from there as a content URI; an
			// earlier copy with the same name is overwritten, because copyFile opens the
			// destination without append.
			File folder = new File(activity.getCacheDir(), "hgutil_shared");
			if (!folder.exists()) {
				folder.mkdirs();
			}

			int start = localPathPicture.lastIndexOf("/");
			String filename = localPathPicture.substring(start + 1);
			File source = new File(localPathPicture);
			f = new File(folder, filename);
			copyFile(source, f);

			// The authority comes from a string resource and has to match a FileProvider declared
			// for the app, or getUriForFile throws IllegalArgumentException.
			Uri contentUri = FileProvider.getUriForFile(activity, activity.getResources().getString(R.string.file_provider_authority), f);

			// The read grant lets the receiving app open the content URI; setFlags replaces any
			// flags set earlier on the intent.
			sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

		} else {
			sendIntent.setType("text/plain");
		}

		// if a title was passed set it as title
		if (title != null) {
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		}

		// if a text was passed send it along
		if (text != null) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		}

		// ShareActivityCallback starts the chooser and reports back to the native callback
		ShareActivityCallback act = new ShareActivityCallback(callbackObjekt, callbackNachricht, f);

		// Now start the activity
		act.startActivity(Intent.createChooser(sendIntent, null));
	}

	public static void displaySystemDialog(final int callbackObjekt, final int callbackNachricht, final String handle, final String message, final String confirm, final String cancel) {
		// handle becomes the dialog title, confirm the positive button and cancel the optional
		// negative button; the dialog is built on the UI thread.
		getActivity().runOnUiThread(new SystemDialogTask(handle, message, confirm, callbackObjekt, callbackNachricht, cancel));
	}

	/**
	 * Copies in 1 KB chunks and returns false on any read or write error; both streams are closed
	 * in every case.
	 */
	private static boolean copyFile(File source, File destination) {

		FileInputStream inStream = null;
		FileOutputStream outputStream = null;

		try {
			inStream = new FileInputStream(source);
			outputStream = new FileOutputStream(destination, false);
			byte[] buffer = new byte[1024];

			int bytesRead;
			while ((bytesRead = inStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException ignored) {
			return false;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ignore) {
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignore) {
				}
			}
		}

		return true;
	}

	/**
	 * Adapts a native callback pair to IPermissionCallback, answering with [permission, "1"] when
	 * granted or [permission, "0"] when denied; the explanation feeds the rationale dialog.
	 */
	public static class PermissionData implements IPermissionCallback {

		private int callbackObject;
		private int callbackMethod;
		private String explanation;

		public PermissionData(int object, int method, String message) {
			callbackObject = object;
			callbackMethod = method;
			explanation = message;
		}

		@Override
		public void OnPermissionDenied(String permission) {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[]{permission, "0"});
		}

		@Override
		public void OnPermissionGranted(String permission) {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[]{permission, "1"});
		}

		@Override
		public String getExplanation() {
			return explanation;
		}
	}

	/**
	 * Pending requests keyed by request code; permissionNames gets the same key, and both entries
	 * are removed together when the result arrives.
	 */
	private static SparseArray<IPermissionCallback> permissionCallbacks = new SparseArray<>();
	/**
	 * Keeps the permission that was asked for, so an interrupted request with empty arrays can
	 * still be reported by name.
	 */
	private static SparseArray<String> permissionNames = new SparseArray<>();
	/**
	 * Only grows, so the first request code is 1 and codes are not reused within a process.
	 */
	private static int permissionRequestCounter = 0;
	/**
	 * Set by startup from PluginRegistry, and 0 until then.
	 */
	private static int keyboardRequestCode = 0;

	private static int storePermissionCallback(String permission, IPermissionCallback callback) {
		// Pre-increment, so the first call stores its entries under 1.
		int newID = ++permissionRequestCounter;
		permissionCallbacks.append(newID, callback);
		permissionNames.append(newID, permission);
		return newID;
	}

	/**
	 * Only the first permission and the first grant result are read, because requestPermission
	 * always asks for exactly one. An interrupted request delivers empty arrays and is reported as
	 * a denial of the permission that was asked for. Codes with no stored callback are ignored.
	 */
	public static void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		final IPermissionCallback callback = permissionCallbacks.get(requestCode);
		if (callback != null) {
			permissionCallbacks.remove(requestCode);
			String asked = permissionNames.get(requestCode);
			permissionNames.remove(requestCode);
			if (grantResults.length == 0) {
				callback.OnPermissionDenied(asked);
			} else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callback.OnPermissionGranted(permissions[0]);
			} else {
				// If we return false, the permission was denied previously and the user does not want to be asked again. If it returns true, the permission was denied and the user would like us
				// to explain why we wanted it
				boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[0]);
				if (shouldExplain) {
					String exp = callback.getExplanation();
					if (exp == null || exp.length() == 0) {
						callback.OnPermissionDenied(permissions[0]);
						return;
					}

					// We should ask again because we've been declined once, but we have an explanation for you
					final Activity activity = getActivity();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					builder.setTitle(activity.getString(R.string.permission_rationale_title));
					builder.setMessage(exp);
					builder.setPositiveButton(activity.getString(R.string.permission_rationale_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Accepting asks again through requestPermission, which stores the
							// callback under a fresh request code.
							requestPermission(permissions[0], callback);
						}
					});

					builder.setNegativeButton(activity.getString(R.string.permission_rationale_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.OnPermissionDenied(permissions[0]);
						}
					});

					// Dismissing the rationale without a button also counts as a denial.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.OnPermissionDenied(permissions[0]);
						}
					});
					builder.create();
					builder.show();
				} else {
					// Nothing fancy just declined, tell them we won't ask anymore

					callback.OnPermissionDenied(permissions[0]);
				}
			}
		}
	}

	/**
	 * centralized hgAssert method that can be changed in one place when assert-related behaviour needs to be altered in the Android framework
	 */
	public static void hgAssert(boolean condition, String message) {
		if (!condition) {
			// The exception is unchecked, so callers need no throws clause; a false condition ends
			// the current call chain unless something catches it.
			throw new RuntimeException(message);
		}
	}

	public static String formatTimestampToLocalizedDate(long timestamp) {
		// Takes milliseconds since the epoch and formats a short date in the default locale and
		// time zone.
		DateFormat localizedDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);
		return localizedDateFormatter.format(new Date(timestamp));
	}

	public static String formatTimestampToLocalizedDateLong(long timestamp) {
		// Long date plus short time, with the same input units and defaults as the short form.
		DateFormat localizedDateFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		return localizedDateFormatter.format(new Date(timestamp));
	}

	public static AssetFileDescriptor openAssetFileDescriptor(String assetPath) {
		try {
			// openFd throws for missing assets and for compressed ones; both cases reach the
			// caller as null.
			return getActivity().getAssets().openFd(assetPath);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getDeviceName() {
		// Model name of the device
		return Build.MODEL;
	}

	public static String getCurrentLocale() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();

		// map the legacy language codes reported by Locale to their current ones
		if ("in".equals(language)) {
			language = "id";
		} else if ("ji".equals(language)) {
			language = "yi";
		} else if ("iw".equals(language)) {
			language = "he";
		}

		// Example: the default locale iw_IL yields he_IL; an empty country leaves a trailing
		// underscore, as in en_.
		return language + "_" + locale.getCountry();
	}

	public static int getDisplayDensity() {
		return getDisplayMetrics().densityDpi;
	}

	@SuppressLint("NewApi")
	public static DisplayMetrics getDisplayMetrics() {
		Activity activity = getActivity();

		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics reports the full display size, including areas taken by system bars.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		return metrics;
	}

	public static String getExternalImageDirectory() {
		// Path of the public Pictures directory on shared storage.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	@SuppressLint("NewApi")
	public static long getMemorySize() {
		Activity activity = getActivity();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
		// totalMem is the device's total memory in bytes.
		am.getMemoryInfo(meminfo);

		return meminfo.totalMem;
	}

	public static String getPackageName() {
		// Cached after the first call, so an activity is needed only the first time.
		if (mAppPackageName == null) {
			mAppPackageName = getActivity().getPackageName();
		}

		return mAppPackageName;
	}

	public static String getRandomUUID() {
		return UUID.randomUUID().toString();
	}

	public static int getRoundedCorner(int position) {
		// Rounded-corner radii are available from API 31 on; earlier versions, null insets and a
		// missing corner all report 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return 0;
		}
		WindowInsets windowInsets = Application.getMainActivity().getRootWindowInsets();
		if (windowInsets == null) {
			Log.d(TAG, "RootWindowInsets is null");
			return 0;
		}
		// position goes unchanged to WindowInsets.getRoundedCorner, so it takes RoundedCorner's
		// POSITION_ constants.
		RoundedCorner rc = windowInsets.getRoundedCorner(position);
		if (rc == null) {
			return 0;
		}

		return rc.getRadius();
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static float getSafeAreaInset(int index) {
		// Cutout insets exist from API 28 on; earlier versions, or a display without a cutout,
		// return 0 for every edge.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return 0.0f;
		}
		DisplayCutout displayCutout = Application.getMainActivity().getDisplayCutout();
		if (displayCutout == null) {
			return 0.0f;
		}
		// Index order is top 0, left 1, bottom 2, right 3, in pixels; any other index returns 0.
		switch (index) {
			case 0:
				return displayCutout.getSafeInsetTop();
			case 1:
				return displayCutout.getSafeInsetLeft();
			case 2:
				return displayCutout.getSafeInsetBottom();
			case 3:
				return displayCutout.getSafeInsetRight();
		}
		return 0.0f;
	}

	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue) {
		// A missing key and a key mapped to null both yield the default.
		String property = properties.get(key);
		if (property == null) {
			return defaultValue;
		}
		return property;
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue) {
		String property = getStringProperty(key, properties, null);
		if (property == null) {
			return defaultValue;
		}
		try {
			// Only "true", ignoring case, gives true; any other text, such as "yes", gives false
			// rather than the default.
			return Boolean.parseBoolean(property);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue) {
		String property = getStringProperty(key, properties, null);
		if (property == null) {
			return defaultValue;
		}
		try {
			// Text that does not parse or is out of int range returns the default, e.g. "12a" or
			// "99999999999".
			return Integer.parseInt(property);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static long getLongProperty(String key, HashMap<String, String> properties, long defaultValue) {
		String property = getStringProperty(key, properties, null);
		if (property == null) {
			return defaultValue;
		}
		try {
			// Text that is not a whole number in long range returns the default, e.g. "1.5".
			return Long.parseLong(property);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float getFloatProperty(String key, HashMap<String, String> properties, float defaultValue) {
		String property = getStringProperty(key, properties, null);
		if (property == null) {
			return defaultValue;
		}
		try {
			// Accepts forms such as "2", "2.5" or "1e3"; anything else returns the default.
			return Float.parseFloat(property);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String getThreadInfo() {
		// Example: "UI Thread" on the main looper, otherwise name and id, such as
		// pool-1-thread-1/42.
		if (isRunningOnMainThread()) {
			return "UI Thread";
		} else {
			return Thread.currentThread().getName() + "/" + Thread.currentThread().getId();
		}
	}

	/**
	 * Create a new UUID that is unique for the installation of your app on the current device. This UUID should not be made available to the user via the UI and should really only be used for
	 * things like server communication.
	 */
	public static String getUniqueInstallationID() {
		// get an unique Id for the current installation and device
		Activity activity = getActivity();

		// The ID is kept in the private "options" preferences file, so it survives restarts but
		// not clearing the app's data or reinstalling.
		SharedPreferences preferences = activity.getSharedPreferences("options", Context.MODE_PRIVATE);
		String id = preferences.getString("UniqueIdent", null);

		if (id == null) {
			id = UUID.randomUUID().toString();

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("UniqueIdent", id);
			// commit writes synchronously, so the new ID is stored before it is returned.
			editor.commit();
		}

		return id;
	}

	public static String getVendorName() {
		// Manufacturer (e.g. Apple)
		return android.os.Build.MANUFACTURER;
	}

	public static String getVersionNumber() {
		// Computed once and cached; if the package lookup fails, "1.0.0" is cached and returned
		// from then on.
		if (mAppVersion == null) {
			try {
				PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				mAppVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				mAppVersion = "1.0.0"; // just a default value to avoid crash
			}
		}
		return mAppVersion;
	}

	public static boolean isRunningOnMainThread() {
		// myLooper is null on a thread without a looper, which gives false.
		return Looper.getMainLooper().equals(Looper.myLooper());
	}

	public static void setKeepScreenOn(final boolean keepScreenOn) {

		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// "keepScreenOn" is a View property, so we find the main View and modify it from there
				View contentView = activity.findViewById(android.R.id.content);
				if (null != contentView) {
					contentView.setKeepScreenOn(keepScreenOn);
				}
			}
		});
	}

	public static void httpGetRequest(final int callbackObjekt, final int callbackNachricht, final String url) {

		// Native code receives the status code as its only string argument and the raw body as a
		// separate byte array; failures arrive as "0" with null data.
		fetchUrl(new HttpRequestCallback() {
			@Override
			public void onRequestFinished(int httpStatusCode, byte[] responseData) {
				NativeMessageHandler.fireNativeCallback(callbackObjekt, callbackNachricht, "", new String[]{Integer.toString(httpStatusCode)}, responseData);
			}

		}, url);
	}

	static void fetchUrl(final HttpRequestCallback httpRequestCallback, final String url) {
		// AsyncTask runs the request off the UI thread, and the callback is invoked on that
		// background thread rather than on the UI thread.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... urls) {

				InputStream is = null;
				ByteArrayOutputStream baos = null;

				int httpStatusCode = 0;
				byte[] resultData = null;
				try {
					// Safeguard for protocol
					String safeUrl = url;
					if (!safeUrl.contains("://")) {
						safeUrl = "http://" + safeUrl;
					}

					URL url = new URL(safeUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Each read may stall for up to 10 s, and connecting may take up to 15 s,
					// before an IOException ends the request.
					conn.setReadTimeout(10000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// HttpURLConnection does not follow redirects that change protocol, such as
					// http to https.
					conn.setInstanceFollowRedirects(true);
					conn.connect();
					httpStatusCode = conn.getResponseCode();
					is = conn.getInputStream();
					if (is != null) {
						baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];

						// Reads in 4 KB chunks until the end of the stream, holding the whole body
						// in memory.
						for (int readLen; (readLen = is.read(buffer, 0, buffer.length)) != -1; ) {
							baos.write(buffer, 0, readLen);
						}
						baos.flush();

						resultData = baos.toByteArray();
					}
					httpRequestCallback.onRequestFinished(httpStatusCode, resultData);

				} catch (MalformedURLException e) {
					e.printStackTrace();
					httpRequestCallback.onRequestFinished(0, null);
				} catch (IOException e) {
					e.printStackTrace();
					httpRequestCallback.onRequestFinished(0, null);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
						try {
							baos.close();
						} catch (IOException e) {
						}
					}
				}
				return null;
			}
		};

		// execute uses AsyncTask's default serial executor, so concurrent fetches run one after
		// another.
		task.execute((Void[]) null);
	}

	public static boolean hasPendingNotification() {
		// The flag is present only when the launch came from a notification built by
		// scheduleNotification.
		Intent startupIntent = Application.getInstance().getApplicationIntent();
		if (startupIntent != null) {
			return startupIntent.getBooleanExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", false);
		}

		return false;
	}

	public static String getNotificationData() {
		Intent startupIntent = Application.getInstance().getApplicationIntent();

		if (startupIntent != null && startupIntent.getBooleanExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", false)) {
			// The payload is the deepLink given to scheduleNotification, or null if none was set.
			return startupIntent.getStringExtra("com.hg.framework.NOTIFICATION_PAYLOAD");
		}
		return null;
	}

	public static void removeAllNotifications() {

		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Context context = getActivity();

				// Get the Notification manager.
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Clears notifications already shown; the loop below cancels those still waiting
				// on an alarm.
				notificationManager.cancelAll();

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				// Activity-level preferences hold the scheduled ids as a string such as
				// "123;-456;", written by scheduleNotification.
				SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
				String alarmList = settings.getString("alarm", "");

				// Splitting "123;-456;" gives "123" and "-456"; empty entries are skipped and
				// entries that are not numbers are logged.
				String[] alarms = alarmList.split(";");
				for (int i = 0; i < alarms.length; i++) {
					try {
						if (alarms[i].length() != 0) {
							int alarmIdentifier = Integer.parseInt(alarms[i]);
							Intent intentToFire = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
							// A PendingIntent with the same request code and receiver component
							// matches the scheduled one, since extras are ignored when matching,
							// so cancelling it removes the alarm.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
									alarmIdentifier,
									intentToFire,
									0
							);
							pendingIntent.cancel();
							am.cancel(pendingIntent);
						}
					} catch (NumberFormatException e) {
						logError("Error Unscheduling alarm: " + alarms[i]);
					}

				}

				SharedPreferences.Editor edit = settings.edit();
				// The list is emptied even when some entries failed to parse.
				edit.putString("alarm", "");
				edit.commit();
			}
		});
	}

	/**
	 *
	 * @param time       The time (seconds) when after the notification was fired.
	 * @param title      The title that will be displayed in the notification window
	 * @param body       The notification text
	 * @param sound      The name of a sound file without extension e.g. "notification_sound" for "notification_sound.mp3"
	 * @param localIcon  Name of the small icon.
	 */
	public static void scheduleNotification(final String title, final String body, final String sound, final String localIcon, boolean isRepeating, final int time, final String deepLink) {
		final Activity activity = getActivity();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Wall-clock fire time in milliseconds, used for the notification timestamp and
				// the identifier; e.g. time 60 gives now plus 60000.
				long actualTime = (System.currentTimeMillis() + (time * 1000L));
				int identifier = 0;
				// With a null body the identifier stays 0, so all such notifications share one
				// request code and replace one another.
				if (body != null) {
					// create an identifier for the notification
					String identifierGenerator = body + actualTime;
					// A hash of the body plus the fire time; it can be negative, and different
					// bodies or times usually give different ids.
					identifier = identifierGenerator.hashCode();
				}

				Activity activity = getActivity();
				Context context = activity;

				String pkgName = activity.getComponentName().flattenToString();
				// A drawable name that is not found makes getIdentifier return 0, and the app icon
				// is used instead.
				final int resId = (localIcon != null) ? context.getResources().getIdentifier(localIcon, "drawable", context.getPackageName()) : 0;
				final int androidIcon = (resId != 0) ? resId : context.getApplicationInfo().icon;

				// Create an Intent based on the main Activity.
				final Intent baseIntent = new Intent(Intent.ACTION_MAIN);
				// Targets the current activity's component and marks the launch with the extras
				// that hasPendingNotification and getNotificationData read.
				baseIntent.setComponent(ComponentName.unflattenFromString(pkgName));
				baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				baseIntent.putExtra("com.hg.framework.STARTED_FROM_NOTIFICATION", true);
				if (deepLink != null) {
					baseIntent.putExtra("com.hg.framework.NOTIFICATION_PAYLOAD", deepLink);
				}
				// The identifier as request code gives each notification its own content
				// PendingIntent, so each keeps its own deepLink.
				PendingIntent notifyIntent =
						PendingIntent.getActivity(
								activity,
								identifier,
								baseIntent,
								PendingIntent.FLAG_UPDATE_CURRENT
						);

				// Has to equal the channel id created in startup; on API 26 and later a
				// notification posted to a channel that does not exist is not shown.
				String chId = FrameworkWrapper.getPackageName() + ".notificationChannel";
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(activity, chId)
						.setContentTitle(title)
						.setContentText(body)
						.setSmallIcon(androidIcon)
						.setAutoCancel(true)
						.setContentIntent(notifyIntent);

				// Play sound or not
				if (sound != null && !sound.equals("")) {
					// sound names a raw resource, e.g. "chime" resolves to res/raw/chime;
					// DEFAULT_SOUND is left out here so it does not override the custom sound.
					notificationBuilder.setSound(Uri.parse("android.resource://" + activity.getPackageName() + "/raw/" + sound));
					notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
				} else {
					notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
				}

				notificationBuilder.setWhen(actualTime);

				// The notification is built now and handed, together with its identifier, to
				// NotificationReceiver in the broadcast extras.
				Notification notificationData = notificationBuilder.build();
				long futureInMillis = time * 1000L;

				// Schedule an alarm to be fired
				Intent intentToFire = new Intent(activity.getApplicationContext(), NotificationReceiver.class);
				intentToFire.putExtra("com.hg.framework.NOTIFICATION_IDENTIFIER", identifier);
				intentToFire.putExtra("com.hg.framework.NOTIFICATION_DATA", notificationData);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, identifier, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

				// Elapsed time since boot is not shifted by wall-clock changes, and the WAKEUP
				// type fires even while the device sleeps; set is inexact from API 19 on, so
				// delivery may be late.
				long futureInMillisSinceBoot = SystemClock.elapsedRealtime() + futureInMillis;
				AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillisSinceBoot, pendingIntent);
				String alarmEntry = identifier + ";";
				SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
				String alarmList = settings.getString("alarm", "");

				// Check we have this alarm set already
				if (!alarmList.contains(alarmEntry)) {

					SharedPreferences.Editor edit = settings.edit();
					// Appends "id;" so that removeAllNotifications can rebuild and cancel each
					// alarm.
					edit.putString("alarm", alarmList + alarmEntry);
					edit.commit();
				}

			}
		});
	}

	public static void requestPermission(final int callbackObjekt, final int callbackNachricht, final String permission, String explanation) {
		// explanation may be null or empty; a later denial is then reported directly, without a
		// rationale dialog.
		requestPermission(permission, new FrameworkWrapper.PermissionData(callbackObjekt, callbackNachricht, explanation));
	}

	public static void requestPermission(String permission, IPermissionCallback callback) {
		// A permission that is already granted is answered at once on the calling thread, without
		// a system prompt.
		if (checkPermission(permission)) {
			callback.OnPermissionGranted(permission);
		} else {
			String[] permissions = new String[]{permission};
			// The request code returned by storePermissionCallback links the system's answer back
			// to this callback in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(FrameworkWrapper.getActivity(), permissions,
					FrameworkWrapper.storePermissionCallback(permission, callback)
			);
		}

	}

	public static boolean checkPermission(String permission) {
		return ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static Activity getActivity() {
		return Application.getMainActivity();
	}

	public static AssetManager getAssetManager() {
		Activity activity = getActivity();
		return activity.getAssets();
	}

	/**
	 * @return (@p Boolean) true, if the device is capable of vibrating
	 */
	public static boolean isVibraSupported() {
		// Evaluated once per process; without the VIBRATE permission the result stays false for
		// the rest of it.
		if (!vibrationChecked) {
			vibrationChecked = true;
			if (checkPermission("android.permission.VIBRATE")) {
				Activity activity = getActivity();

				Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

				vibrationSupported = (null != v) && v.hasVibrator();
			}
		}
		return vibrationSupported;
	}

	/**
	 * @param seconds (float) the vibration duration in seconds
	 */
	public static void vibrate(float seconds) {

		// Check if Vibration is supported
		if (!vibrationChecked) {
			isVibraSupported();
		}

		if (vibrationSupported) {
			Activity activity = getActivity();
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			// Example: 0.25 s vibrates for 250 ms; fractions of a millisecond are dropped.
			vibrator.vibrate((long) (seconds * 1000));
		}
	}

	private static void showWebDialog(String title, final String url, final String cancelText) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder infoDialogPopUpBuilder = new AlertDialog.Builder(activity);
				if (title != null) {
					infoDialogPopUpBuilder.setTitle(title);
				}

				WebView webView = new WebView(activity);
				webView.loadUrl(url);
				// Links inside the page load in the same WebView instead of leaving the app.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});

				infoDialogPopUpBuilder.setView(webView);
				infoDialogPopUpBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				infoDialogPopUpBuilder.show();
			}
		});
	}

	/**
	 * Forwards inset changes to native code with no string arguments, so native code has to query
	 * the new values itself, e.g. through getSafeAreaInset.
	 */
	public static class SafeAreaChangeListener implements ISafeAreaChangeListener {

		private final int callbackObject;
		private final int callbackMethod;

		public SafeAreaChangeListener(int callbackObject, int callbackMethod) {
			this.callbackObject = callbackObject;
			this.callbackMethod = callbackMethod;
		}

		@Override
		public void onInsetsChanged() {
			NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "");
		}
	}

	/**
	 * Keyed by the packed callback pair, so removeSafeAreaChangeListener can find the exact
	 * instance that was registered.
	 */
	static HashMap<Integer, SafeAreaChangeListener> safeAreaChangeListeners = new HashMap<>();

	public static void addSafeAreaChangeListener(int callbackObject, int callbackMethod) {
		// Puts the object in the high bits and the method in the low 16, e.g. object 3 and method
		// 5 give 196613; adding the same pair again replaces the stored map entry.
		int id = (callbackObject << 16) | callbackMethod;
		safeAreaChangeListeners.put(id, new SafeAreaChangeListener(callbackObject, callbackMethod));
		PluginRegistry.registerSafeAreaChangeListener(safeAreaChangeListeners.get(id));
	}

	public static void removeSafeAreaChangeListener(int callbackObject, int callbackMethod) {
		int id = (callbackObject << 16) | callbackMethod;
		ISafeAreaChangeListener removedListener = safeAreaChangeListeners.remove(id);
		PluginRegistry.unregisterSafeAreaChangeListener(removedListener);
	}

	// news and updates implementation
	public static void checkNewsItems(final int callbackObjekt, final int callbackNachricht, final String platform, final String url) {
		Activity activity = getActivity();
		// Only the URL is built on the UI thread; the request itself runs in fetchUrl's background
		// task.
		activity.runOnUiThread(new NewsItemsTask(url, platform, callbackObjekt, callbackNachricht));
	}

	public static String getNewsPageUrl(String newsletterURL, String platform) {
		SharedPreferences settings = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);

		// Unix seconds of the last view, or "0" if never stored; startup seeds this value on first
		// run.
		String lastlyViewed = settings.getString("framework.news.lastviewed", "0");
		String lastlyViewedVersion = settings.getString("framework.news.lastviewed.version", FrameworkWrapper.getVersionNumber());

		// parse parameters into page
		String finalUrl;
		if (newsletterURL == null || newsletterURL.length() == 0) {
			// if no URL is provided, use the default newsletter URL
			finalUrl = "https://www.studio.example/newsletter/";
		} else {
			// use URL provided as parameter
			finalUrl = newsletterURL;
		}

		String readPlatform = "android";
		if (platform != null && platform.length() != 0) {
			readPlatform = platform;
		}
		// Example: with an empty platform, locale en_US, version 2.1 and since 12345, the URL ends
		// in ?webview&platform=android&lang=en_US&app=<package>&version=2.1&since=12345.
		finalUrl += "?webview&platform=" + readPlatform + "&lang=" + FrameworkWrapper.getCurrentLocale() + "&app=" + FrameworkWrapper.getPackageName() + "&version=" + lastlyViewedVersion + "&since=" + lastlyViewed;

		return finalUrl;
	}

	// Opens the news & updates page
	public static void showNewsPage(final int callbackObjekt, final int callbackNachricht, final String platform, final String newsletterURL) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent myIntent = new Intent(getActivity(), NewsPageActivity.class);
				myIntent.putExtra("com.hg.news.extra.callbackObject", callbackObjekt);
				myIntent.putExtra("com.hg.news.extra.callbackMethod", callbackNachricht);
				myIntent.putExtra("com.hg.news.extra.platform", platform);
				// The URL is built before the preferences below change, so it still carries the
				// previous since and version values.
				myIntent.putExtra("com.hg.news.extra.url", getNewsPageUrl(newsletterURL, platform));

				getActivity().startActivity(myIntent);

				// Remember when the last news items were viewed
				String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
				SharedPreferences preferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("framework.news.lastviewed", timestamp);
				edit.putString("framework.news.lastviewed.version", FrameworkWrapper.getVersionNumber());
				edit.commit();

			}
		});
	}

	public static void shutdown() {
		// Ends the process at once; no activity lifecycle callbacks run, so anything not yet saved
		// is lost.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void startup() {

		// ensure platform plugins and such are initialized
		FrameworkWrapperPlatform.startup();

		SharedPreferences preferences = getActivity().getSharedPreferences("frameworkData", Context.MODE_PRIVATE);

		String timeStamp = preferences.getString("framework.news.lastviewed", "-1");
		// First run only: seeding with the current time means later news URLs pass since as the
		// first-run time instead of 0.
		if (timeStamp.equals("-1")) {
			timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("framework.news.lastviewed", timeStamp);
			edit.commit();
		}

		String lastViewedVersion = preferences.getString("framework.news.lastviewed.version", null);
		// Also first run only, so the version parameter starts as the version installed then.
		if (lastViewedVersion == null) {
			lastViewedVersion = FrameworkWrapper.getVersionNumber();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("framework.news.lastviewed.version", lastViewedVersion);
			edit.commit();
		}

		// create the notification channel.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			String chId = FrameworkWrapper.getPackageName() + ".notificationChannel";
			// Its id has to match the one scheduleNotification uses; recreating an existing
			// channel each launch leaves settings the user changed in place.
			NotificationChannel notificationChannel = new NotificationChannel(chId,
					getActivity().getResources().getString(R.string.notification_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT
			);

			// Configure the notification channel.
			notificationChannel.enableVibration(true);
			notificationChannel.enableLights(true);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// The returned request code links results from InputActivity back to this listener, and
		// openSoftKeyboard starts InputActivity with it.
		keyboardRequestCode = PluginRegistry.registerActivityResultListener(new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

				// Only RESULT_OK with accepted set forwards the text; cancelling leaves native
				// code without any keyboard callback.
				if (resultCode == Activity.RESULT_OK) {

					// Retrieve output
					String text = data.getStringExtra("intent_extra_text");
					boolean accepted = data.getBooleanExtra("intent_extra_accepted", false);
					if (accepted) {
						ActivityHelper.onKeyboardInputReceived(text);
					}
				}
			}
		});

	}

	public static void openSoftKeyboard(final String label, final String placeholder, final String text, final int maxCharacters) {

		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent(getActivity(), InputActivity.class);
				intent.putExtra("intent_extra_label", label);
				intent.putExtra("intent_extra_placeholder", placeholder);
				intent.putExtra("intent_extra_text", text);
				intent.putExtra("intent_extra_max_characters", maxCharacters);

				// keyboardRequestCode is 0 until startup has run, and the result comes back
				// through the listener registered there.
				getActivity().startActivityForResult(intent, keyboardRequestCode);
			}
		});
	}

	public static void updateDeviceGallery(String filePath) {
		final File file = new File(filePath);

		final Activity activity = getActivity();
		// Asks the media scanner to index the file so that gallery apps list it.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * Cache for getVersionNumber, null until the first call.
	 */
	private static String mAppVersion;

	/**
	 * Cache for getPackageName, null until the first call.
	 */
	private static String mAppPackageName;

	/**
	 * Meaningful only once vibrationChecked is true; isVibraSupported sets it.
	 */
	private static boolean vibrationSupported;

	private static boolean vibrationChecked;
}
