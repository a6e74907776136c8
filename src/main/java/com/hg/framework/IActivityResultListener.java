/*
 * Receives the result for a request code that PluginRegistry handed out.
 */
package com.hg.framework;

import android.content.Intent;

public interface IActivityResultListener {

	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
