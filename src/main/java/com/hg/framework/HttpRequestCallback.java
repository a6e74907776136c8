package com.hg.framework;

/**
 * Result of FrameworkWrapper.fetchUrl: status 0 with null data when the request failed.
 */
public interface HttpRequestCallback {

	public void onRequestFinished(int httpStatusCode, byte[] responseData);
}
