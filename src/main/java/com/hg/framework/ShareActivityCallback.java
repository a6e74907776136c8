package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Starts the share chooser for a result and reports its outcome to the engine: "1" when the
 * chooser returned RESULT_OK, otherwise "0". The cached copy of the picture is deleted then.
 */
class ShareActivityCallback implements IActivityResultListener {

	private final int callbackObject;
	private final int callbackMethod;
	private final File sharedFile;

	ShareActivityCallback(int callbackObject, int callbackMethod, File sharedFile) {
		this.callbackObject = callbackObject;
		this.callbackMethod = callbackMethod;
		this.sharedFile = sharedFile;
	}

	void startActivity(Intent intent) {
		FrameworkWrapper.getActivity().startActivityForResult(intent, PluginRegistry.registerActivityResultListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginRegistry.unregisterActivityResultListener(requestCode);
		if (sharedFile != null) {
			sharedFile.delete();
		}
		NativeMessageHandler.fireNativeCallback(callbackObject, callbackMethod, "", new String[]{resultCode == Activity.RESULT_OK ? "1" : "0"});
	}
}
