package com.hg.framework.manager;

/**
 * An interstitial network plug-in, created by InterstitialManager with a (String, HashMap)
 * constructor.
 */
public interface InterstitialBackend {

	public void init();

	public void dispose();

	public boolean isInterstitialReady();

	public void requestInterstitial();

	public void showInterstitial();
}
