package com.hg.framework;

/**
 * The platform part of FrameworkWrapper: the engine's log.
 */
public class FrameworkWrapperPlatform {

	/**
	 * Nothing of this platform needs setting up before FrameworkWrapper.startup() goes on.
	 */
	public static void startup() {
	}

	/**
	 * level is 0 for verbose up to 4 for error.
	 */
	public static native void nativeLog(int level, String message);
}
