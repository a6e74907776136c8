/*
 * Builds and shows an alert dialog when run, which displaySystemDialog does on the UI thread. Its
 * listeners all report to the same native callback: confirm sends "1", the cancel button sends
 * "0", and a dismissal sends one or the other depending on whether a cancel button exists.
 */
package com.hg.framework;

import android.app.AlertDialog;

class SystemDialogTask implements Runnable {

	final String title;
	final String message;
	final String positiveText;
	final int callbackObject;
	final int callbackMethod;
	final String negativeText;

	SystemDialogTask(String title, String message, String positiveText, int callbackObject, int callbackMethod, String negativeText) {
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.callbackObject = callbackObject;
		this.callbackMethod = callbackMethod;
		this.negativeText = negativeText;
	}

	@Override
	public void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(positiveText, new DialogPositiveListener(this));
		// Without negative text the dialog has only a confirm button, and DialogCancelListener
		// then reports a dismissal as "1".
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, new DialogNegativeListener(this));
		}
		builder.setOnCancelListener(new DialogCancelListener(this));
		builder.create();
		builder.show();
	}
}
