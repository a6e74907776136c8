/*
 * Lifecycle callbacks that a plug-in receives from PluginRegistry after registering itself.
 */
package com.hg.framework;

public interface IActivityLifecycleListener {

	public void onCreate();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onRestart();

	public void onDestroy();
}
