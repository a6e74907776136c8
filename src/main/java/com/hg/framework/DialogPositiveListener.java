/*
 * Sends "1" to the native callback when the system dialog's confirm button is pressed, and does
 * nothing when the callback object is 0.
 */
package com.hg.framework;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {
	private final SystemDialogTask task;

	DialogPositiveListener(SystemDialogTask systemDialogTask) {
		task = systemDialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (task.callbackObject != 0) {
			NativeMessageHandler.fireNativeCallback(task.callbackObject, task.callbackMethod, "", new String[]{"1"});
		}
	}
}
