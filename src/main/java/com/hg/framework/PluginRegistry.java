/*
 * Keeps static lists of plug-in listeners and dispatches the main activity's lifecycle, input and
 * inset events to them in registration order. Each activity result instead goes to the single
 * listener stored under the request code that registerActivityResultListener returned. Every
 * dispatch loop walks a fresh copy of its list, so a listener may register or unregister during a
 * callback without breaking the loop. Such a change takes effect from the next event.
 */
package com.hg.framework;

import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Hands the main activity's events on to the plug-ins that registered for them.
 */
public class PluginRegistry {

	private static ArrayList<IActivityLifecycleListener> lifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IInputListener> inputListeners = new ArrayList<IInputListener>();
	private static ArrayList<ISafeAreaChangeListener> safeAreaChangeListeners = new ArrayList<ISafeAreaChangeListener>();
	private static SparseArray<IActivityResultListener> activityResultListeners = new SparseArray<IActivityResultListener>();
	/**
	 * Pre-incremented, so the first request code is 1. Codes are not reused after unregistering.
	 */
	private static int activityResultRequestCounter = 0;

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// contains compares with equals, so a listener already present is not added a second time
		// and gets each event once.
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		// Removing a listener that was never registered does nothing.
		lifecycleListeners.remove(listener);
	}

	public static void registerInputListener(IInputListener listener) {
		if (!inputListeners.contains(listener)) {
			inputListeners.add(listener);
		}
	}

	public static void unregisterInputListener(IInputListener listener) {
		inputListeners.remove(listener);
	}

	public static void registerSafeAreaChangeListener(ISafeAreaChangeListener listener) {
		if (!safeAreaChangeListeners.contains(listener)) {
			safeAreaChangeListeners.add(listener);
		}
	}

	public static void unregisterSafeAreaChangeListener(ISafeAreaChangeListener listener) {
		safeAreaChangeListeners.remove(listener);
	}

	/**
	 * Returns the request code to start an activity with; its result goes to this listener only.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		int requestCode = ++activityResultRequestCounter;
		// Codes only grow, so append always adds after the SparseArray's largest key, which is its
		// quick case.
		activityResultListeners.append(requestCode, listener);
		return requestCode;
	}

	public static void unregisterActivityResultListener(int requestCode) {
		// A result listener stays mapped until this is called, as ShareActivityCallback does from
		// inside its own result handler.
		activityResultListeners.remove(requestCode);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = activityResultListeners.get(requestCode);
		// A result for a code that was never registered here, or was already removed, is dropped.
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onCreate() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onCreate();
		}
	}

	public static void onStart() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onStart();
		}
	}

	public static void onResume() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onPause();
		}
	}

	public static void onStop() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onStop();
		}
	}

	public static void onRestart() {
		// Reached straight from Application.onRestart rather than through the activity helper.
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onRestart();
		}
	}

	public static void onDestroy() {
		for (IActivityLifecycleListener listener : new ArrayList<IActivityLifecycleListener>(lifecycleListeners)) {
			listener.onDestroy();
		}
	}

	/**
	 * Every listener gets every key event; no listener can stop the others from receiving it.
	 */
	public static void onKeyDown(int keyCode, KeyEvent event) {
		for (IInputListener listener : new ArrayList<IInputListener>(inputListeners)) {
			listener.onKeyDown(keyCode, event);
		}
	}

	public static void onKeyUp(int keyCode, KeyEvent event) {
		for (IInputListener listener : new ArrayList<IInputListener>(inputListeners)) {
			listener.onKeyUp(keyCode, event);
		}
	}

	public static void onGenericMotionEvent(MotionEvent event) {
		for (IInputListener listener : new ArrayList<IInputListener>(inputListeners)) {
			listener.onGenerericMotionEvent(event);
		}
	}

	public static void onInsetsChanged() {
		for (ISafeAreaChangeListener listener : new ArrayList<ISafeAreaChangeListener>(safeAreaChangeListeners)) {
			listener.onInsetsChanged();
		}
	}
}
