/*
 * Keeps a static registry of ad backends keyed by string, each built by reflection from a class
 * name that must offer a public (String, HashMap) constructor. The native side calls configure,
 * then create, then init, and then commands such as requestAd or setAdVisibility. Each command
 * looks the backend up on the calling thread and runs the backend method later on the activity's
 * UI thread; an unknown key does nothing. Backends report events through the fireOn* methods,
 * which pass the handle stored by configure and an enum ordinal to NativeMessageHandler.
 */
package com.hg.framework.manager;

import androidx.annotation.Keep;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IAdBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class  AdManager {

	public static final String BACKEND_KEY_COCOS_SCALE_FACTOR = "admanager.internal.cocos2d.scalefactor";

	/**
	 * The ordinal of each constant is the integer method ID sent to the native side, so reordering
	 * or inserting constants changes the IDs. For example, CALLBACK_ON_PRESENT_AD is sent as 2.
	 */
	public static enum CallbackMethods {
		CALLBACK_ON_REQUEST_AD_SUCCESS,
		CALLBACK_ON_REQUEST_AD_FAILURE,
		CALLBACK_ON_PRESENT_AD,
		CALLBACK_ON_DISMISS_AD,
		CALLBACK_ON_LEAVE_APPLICATION,
		CALLBACK_ON_PRESS_REMOVE_AD_BUTTON
	}
	
	/**
	 * Handle passed as the first argument of every native callback; it stays 0 until configure is
	 * called.
	 */
	private static int sCallbackObject = 0;
	
	/**
	 * HashMap.put replaces an earlier backend under the same key without disposing it.
	 */
	private static HashMap<String, AdBackend> sBackends = new HashMap<String, AdBackend>();
	
	/**
	 * Kept free of duplicates by registerBackendListener.
	 */
	private static ArrayList<IAdBackendListener> backendListeners = new ArrayList<IAdBackendListener>();
	
	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Returns false when reflection fails, leaving the registry unchanged.
	 */
	public static boolean create(final String key, final String className, HashMap<String, String> parameters) {
		AdBackend newAdBackend = createBackend(key, className, parameters);
		if (newAdBackend != null) {
			sBackends.put(key, newAdBackend);
			// Do not init in here; init() is called separately.
			return true;
		}
		return false;
	}
	
	/**
	 * getConstructor finds only public constructors. Each listed exception is printed and yields
	 * null, and an exception thrown by the constructor arrives wrapped in
	 * InvocationTargetException. A class that is not an AdBackend raises an uncaught
	 * ClassCastException.
	 */
	private static AdBackend createBackend(final String key, final String className, HashMap<String, String> parameters) {
		AdBackend backend = null;
		try {
			Class<?> cls = Class.forName(className);
			Constructor<?> constructor = cls.getConstructor(String.class, HashMap.class);
			backend = (AdBackend)constructor.newInstance(key, parameters);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return backend;
	}
	
	/**
	 * The entry is removed at once, so later calls with this key find nothing, while dispose()
	 * itself runs later on the UI thread.
	 */
	public static void dispose(final String key) {
		final AdBackend backend = sBackends.remove(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.dispose();
				}
			});
		}
	}
	
	/**
	 * The key tells the native side which backend the event belongs to.
	 */
	public static void fireOnDismissAd(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_DISMISS_AD.ordinal(), key);
	}

	public static void fireOnLeaveApplication(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_LEAVE_APPLICATION.ordinal(), key);
	}

	public static void fireOnPresentAd(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PRESENT_AD.ordinal(), key);
	}
	
	public static void fireOnPressRemoveAdButton(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_PRESS_REMOVE_AD_BUTTON.ordinal(), key);
	}

	/**
	 * The error is sent as its ordinal in decimal, so the third AdError constant arrives as "2". A
	 * null error throws NullPointerException.
	 */
	public static void fireOnRequestAdFailure(String key, AdError error) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_AD_FAILURE.ordinal(), key, new String[] {String.valueOf(error.ordinal())});
	}
	
	public static void fireOnRequestAdSuccess(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REQUEST_AD_SUCCESS.ordinal(), key);
	}

	/**
	 * Runs synchronously on the calling thread, unlike the command methods, and returns 0 for an
	 * unknown key.
	 */
	public static int getAdHeight(final String key) {
		int height = 0;
		final AdBackend backend = sBackends.get(key);
		if (backend != null) {
			height = backend.getAdHeight();
		}
		return height;
	}
	
	/**
	 * Same as getAdHeight: synchronous, and 0 for an unknown key.
	 */
	public static int getAdWidth(final String key) {
		int width = 0;
		final AdBackend backend = sBackends.get(key);
		if (backend != null) {
			width = backend.getAdWidth();
		}
		return width;
	}

	/**
	 * Returns the live list, so changes made by the caller change the registry itself.
	 */
	public static ArrayList<IAdBackendListener> getBackendListeners() {
		return backendListeners;
	}

	/**
	 * An unknown key is ignored. The backend is looked up now but used later on the UI thread.
	 */
	public static void init(final String key) {
		final AdBackend backend = sBackends.get(key);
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
	 * contains() compares with equals, so an equal listener is not added twice.
	 */
	public static void registerBackendListener(IAdBackendListener listener) {
		if (!backendListeners.contains(listener)) {
			backendListeners.add(listener);
		}
	}

	/**
	 * Returns before the request runs; the backend is captured now, so a dispose that follows
	 * still lets this request run on the old instance.
	 */
	public static void requestAd(final String key) {
		final AdBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestAd();
				}
			});
		}
	}

	/**
	 * visible is captured in the Runnable, so the value at call time is applied later.
	 */
	public static void setAdVisibility(final String key, final boolean visible) {
		final AdBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.setAdVisibility(visible);
				}
			});
		}
	}

	/**
	 * backendName is looked up in the same key map as the other methods.
	 */
	public static void startRemoveAdButtonAnimation(String backendName) {
		final AdBackend backend = sBackends.get(backendName);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.startRemoveAdButtonAnimation();
				}
			});
		}
	}

	/**
	 * showInterstitial is forwarded unchanged to the backend on the UI thread.
	 */
	public static void stopRemoveAdButtonAnimation(String backendName, final boolean showInterstitial) {
		final AdBackend backend = sBackends.get(backendName);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.stopRemoveAdButtonAnimation(showInterstitial);
				}
			});
		}
	}

	/**
	 * Removes the first equal entry; an absent listener is a no-op.
	 */
	public static void unregisterBackendListener(IAdBackendListener listener) {
		backendListeners.remove(listener);
	}

}
