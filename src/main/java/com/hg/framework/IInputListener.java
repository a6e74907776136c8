/*
 * Key and generic motion events that PluginRegistry passes on from the main activity without
 * consuming them.
 */
package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IInputListener {

	public void onKeyDown(int keyCode, KeyEvent msg);

	public void onKeyUp(int keyCode, KeyEvent msg);

	public void onGenerericMotionEvent(MotionEvent msg);
}
