/*
 * Keeps interstitial ad plug-ins by key and runs the engine's init, request, show and dispose
 * calls on the activity's UI thread; readiness is asked directly. The backends report receipt,
 * rewarded receipt, failure and dismissal through the fire methods. Each fire method sends the
 * configured callback object id, an enum ordinal as the method and the key. Calls for a key that
 * create never stored, or that was already disposed, do nothing.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.util.HashMap;

public class InterstitialManager {

	/**
	 * Each ordinal is sent to native code as the callback method id.
	 */
	public static enum CallbackMethods {
		/**
		 * Reordering these constants changes the method ids native code receives; for example,
		 * CALLBACK_ON_INTERSTITIAL_DISMISSED is 3.
		 */
		CALLBACK_ON_INTERSTITIAL_RECEIVED,
		CALLBACK_ON_REWARDED_INTERSTITIAL_RECEIVED,
		CALLBACK_ON_FAILED_TO_RECEIVE_INTERSTITIAL,
		CALLBACK_ON_INTERSTITIAL_DISMISSED
	}

	/**
	 * Sent to native code as its ordinal.
	 */
	public static enum InterstitialErrors {
		INTERSTITIAL_ERROR_UNKNOWN,
		INTERSTITIAL_ERROR_NETWORK
	}

	public static enum InterstitialRequestStatus {
		INTERSTITIAL_AVAILABLE,
		INTERSTITIAL_REQUESTED,
		INTERSTITIAL_FAILED
	}

	private static int sCallbackObject = 0;

	private static HashMap<String, InterstitialBackend> sBackends = new HashMap<String, InterstitialBackend>();

	/**
	 * Until this is called, the fire methods send object id 0.
	 */
	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}

	/**
	 * Returns false when reflection fails. init(key) is called separately.
	 */
	public static boolean create(final String key, final String className, HashMap<String, String> parameters) {
		InterstitialBackend backend = (InterstitialBackend) BackendFactory.create(className, key, parameters);
		if (backend != null) {
			// When the same key is used again, the later backend replaces the earlier one in the
			// map.
			sBackends.put(key, backend);
			return true;
		}
		return false;
	}

	public static void dispose(final String key) {
		// The backend is removed before dispose is posted, so calls for this key made in the
		// meantime already find nothing.
		final InterstitialBackend backend = sBackends.remove(key);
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
		final InterstitialBackend backend = sBackends.get(key);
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
	 * Runs on the calling thread and returns false for an unknown key.
	 */
	public static boolean isInterstitialReady(final String key) {
		final InterstitialBackend backend = sBackends.get(key);
		return backend != null && backend.isInterstitialReady();
	}

	public static void requestInterstitial(final String key) {
		final InterstitialBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.requestInterstitial();
				}
			});
		}
	}

	public static void showInterstitial(final String key) {
		final InterstitialBackend backend = sBackends.get(key);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					backend.showInterstitial();
				}
			});
		}
	}

	public static void fireOnInterstitialReceived(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_INTERSTITIAL_RECEIVED.ordinal(), key);
	}

	public static void fireOnRewardedInterstitialReceived(String key, int rewardAmount) {
		// The reward amount is sent as a decimal string; for example, 50 becomes "50".
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_REWARDED_INTERSTITIAL_RECEIVED.ordinal(), key, new String[] {String.valueOf(rewardAmount)});
	}

	public static void fireOnFailedToReceiveInterstitial(String key, InterstitialErrors error) {
		// The error is sent as its ordinal string, so INTERSTITIAL_ERROR_NETWORK becomes "1" and
		// reordering that enum changes what native code receives.
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_FAILED_TO_RECEIVE_INTERSTITIAL.ordinal(), key, new String[] {String.valueOf(error.ordinal())});
	}

	public static void fireOnInterstitialDismissed(String key) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CallbackMethods.CALLBACK_ON_INTERSTITIAL_DISMISSED.ordinal(), key);
	}
}
