/*
 * Called by PluginRegistry whenever the main window's insets change.
 */
package com.hg.framework;

public interface ISafeAreaChangeListener {

	public void onInsetsChanged();
}
