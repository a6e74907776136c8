/*
 * Sends "0" to the native callback when the system dialog's cancel button is pressed, and does
 * nothing when the callback object is 0.
 */
package com.hg.framework;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener {
	private final SystemDialogTask task;

	DialogNegativeListener(SystemDialogTask systemDialogTask) {
		task = systemDialogTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (task.callbackObject != 0) {
			NativeMessageHandler.fireNativeCallback(task.callbackObject, task.callbackMethod, "", new String[]{"0"});
		}
	}
}
