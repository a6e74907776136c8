package com.hg.framework.manager;

/**
 * An ad network plug-in, created by AdManager with a (String, HashMap) constructor.
 */
public interface AdBackend {

	public void init();

	public void dispose();

	public int getAdHeight();

	public int getAdWidth();

	public void requestAd();

	public void setAdVisibility(boolean visible);

	public void startRemoveAdButtonAnimation();

	public void stopRemoveAdButtonAnimation(boolean showButton);
}
