package corecontent;

import android.content.Context;

public class ContextPermissions {

	/**
	 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
	 */
	public static int checkPermission(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
