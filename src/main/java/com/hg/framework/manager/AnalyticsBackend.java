package com.hg.framework.manager;

/**
 * An analytics service plug-in, created by AnalyticsManager with a (String, HashMap) constructor.
 */
public interface AnalyticsBackend {

	public void init();

	public void dispose();

	public void enterView(String viewID);

	public void logEvent(String eventID);

	public void logEvent(String eventID, int value);

	public void logEvent(String eventID, String key, int value);

	public void logEvent(String eventID, String key, String value);

	public void logEvent(String eventID, String key, String valueString, int valueInt);
}
