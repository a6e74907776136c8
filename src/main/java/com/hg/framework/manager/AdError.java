package com.hg.framework.manager;

/**
 * Sent to native code as its ordinal.
 */
public enum AdError {
	AD_ERROR_UNKNOWN,
	AD_ERROR_NETWORK
}
