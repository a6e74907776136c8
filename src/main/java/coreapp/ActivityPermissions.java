package coreapp;

import android.app.Activity;

/**
 * Runtime permission calls on an activity.
 */
public class ActivityPermissions {

	public static boolean shouldShowRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
