/*
 * Forwards engine callbacks to native code. The two shorter overloads pass null, not empty arrays,
 * for the args and data they lack. Callers send an object id, a method id such as a manager's enum
 * ordinal, and a key string.
 */
package com.hg.framework;

/**
 * Hands results to the native engine. Every form ends in the one native method.
 */
public class NativeMessageHandler {

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String key) {
		fireNativeCallback(callbackObject, callbackMethod, key, null, null);
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String key, String[] args) {
		fireNativeCallback(callbackObject, callbackMethod, key, args, null);
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String key, String[] args, byte[] data) {
		nativeCallback(callbackObject, callbackMethod, key, args, data);
	}

	private static native void nativeCallback(int callbackObject, int callbackMethod, String key, String[] args, byte[] data);
}
