/*
 * Reports a system dialog dismissed without a button to native code, sending "0" when it had a
 * cancel button and otherwise "1" as if confirmed, and skipping the call when the callback object
 * is 0.
 */
package com.hg.framework;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	private final SystemDialogTask task;

	DialogCancelListener(SystemDialogTask systemDialogTask) {
		task = systemDialogTask;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		String result = task.negativeText == null ? "1" : "0";
		if (task.callbackObject != 0) {
			NativeMessageHandler.fireNativeCallback(task.callbackObject, task.callbackMethod, "", new String[]{result});
		}
	}
}
