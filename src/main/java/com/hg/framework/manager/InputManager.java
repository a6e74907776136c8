/*
 * Keeps game controller plug-ins by key and runs their init, update and dispose on the UI thread
 * of FrameworkWrapper's activity. It relays the plug-ins' device, button and axis events to the
 * engine. configure sets the callback object id that every fire method sends. create builds a
 * backend reflectively, and init, update and dispose do nothing for a key that create did not
 * store. Each event goes out with the backend name as key and its values as strings.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.util.HashMap;

public class InputManager {

	/**
	 * Each ordinal is sent to native code as the callback method id.
	 */
	public static enum CallbackMethods {
		CALLBACK_ON_DEVICE_CONNECTED,
		CALLBACK_ON_DEVICE_DISCONNECTED,
		CALLBACK_ON_BUTTON_PRESSED,
		CALLBACK_ON_BUTTON_RELEASED,
		CALLBACK_ON_AXIS_CHANGED,
		CALLBACK_ON_RESET_KEYS
	}

	/**
	 * Holds 0 until configure is called; the fire methods send whatever value is stored at the
	 * moment they run.
	 */
	private static int sCallbackObject = 0;

	private static HashMap<String, InputBackend> sBackends = new HashMap<String, InputBackend>();

	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Returns false when reflection fails. init(key) is called separately.
	 */
	public static boolean create(final String key, final String className, HashMap<String, String> parameters) {
		InputBackend backend = (InputBackend) BackendFactory.create(className, key, parameters);
		if (backend != null) {
			// When the same key is used again, the later backend replaces the earlier one in the
			// map.
			sBackends.put(key, backend);
			return true;
		}
		return false;
	}

	public static void dispose(final String key) {
		// The backend is removed at once on the calling thread, so init or update calls for this
		// key find nothing even before dispose runs on the UI thread.
		final InputBackend backend = sBackends.remove(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.dispose();
				}
			});
		}
	}

	public static void init(final String key) {
		final InputBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.init();
				}
			});
		}
	}

	/**
	 * Called by the engine once a frame; the backend polls its devices on the UI thread.
	 */
	public static void update(final String key) {
		// Each call posts its own runnable. runOnUiThread runs it immediately when the caller is
		// already on the UI thread.
		final InputBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.update();
				}
			});
		}
	}

	/**
	 * Made-up ids for a device that reports none: four hex digits from its name, and for the
	 * product also its index among devices of the same name.
	 */
	public static String getNativeVendorId(String backendName, String deviceName, int index) {
		// For the name "ab", hashCode is 3105 = 0xc21, which gives "0c21". Masking to 16 bits
		// keeps the result at four hex digits.
		return String.format("%04x", deviceName.hashCode() & 0xFFFF);
	}

	public static String getNativeProductId(String backendName, String deviceName, int index) {
		// Uses the upper 16 bits of the hash plus index. For "ab" (hash 3105) and index 2 this is
		// 0 + 2, giving "0002"; the mask wraps 0xffff + 1 around to "0000".
		return String.format("%04x", ((deviceName.hashCode() >>> 16) + index) & 0xFFFF);
	}

	public static void fireOnDeviceConnected(String backendName, String deviceId, String deviceName, String vendorId, String productId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_DEVICE_CONNECTED.ordinal(), backendName, new String[] {deviceId, deviceName, vendorId, productId});
	}

	public static void fireOnDeviceDisconnected(String backendName, String deviceId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_DEVICE_DISCONNECTED.ordinal(), backendName, new String[] {deviceId});
	}

	public static void fireOnButtonPressed(String backendName, String deviceId, int scanCode, int keyCode) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_BUTTON_PRESSED.ordinal(), backendName, new String[] {deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
	}

	public static void fireOnButtonReleased(String backendName, String deviceId, int scanCode, int keyCode) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_BUTTON_RELEASED.ordinal(), backendName, new String[] {deviceId, String.valueOf(scanCode), String.valueOf(keyCode)});
	}

	public static void fireOnAxisChanged(String backendName, String deviceId, int axis, float value) {
		// The value travels as a string from String.valueOf(float), so 0.5 becomes "0.5" and 1
		// becomes "1.0".
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_AXIS_CHANGED.ordinal(), backendName, new String[] {deviceId, String.valueOf(axis), String.valueOf(value)});
	}

	public static void fireOnResetKeys(String backendName, String deviceId) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_RESET_KEYS.ordinal(), backendName, new String[] {deviceId});
	}
}
