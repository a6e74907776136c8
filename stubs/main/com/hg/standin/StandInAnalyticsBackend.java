/*
 * Stand-in for an analytics service, which is not rebuilt (see README). It keeps what it is given,
 * in order, in received.
 */
package com.hg.standin;

import com.hg.framework.manager.AnalyticsBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Nothing is sent to any analytics service, and the configuration argument is ignored; each call
 * only appends its backend name and arguments as one string to received.
 */
public class StandInAnalyticsBackend implements AnalyticsBackend {

	public static final List<String> received = new ArrayList<String>();

	private final String name;

	public StandInAnalyticsBackend(String name, HashMap<String, String> configuration) {
		this.name = name;
	}

	private void keep(String entry) {
		received.add(name + " " + entry);
	}

	@Override
	public void init() {
		keep("init");
	}

	@Override
	public void dispose() {
		keep("dispose");
	}

	@Override
	public void enterView(String viewID) {
		keep("view " + viewID);
	}

	@Override
	public void logEvent(String eventID) {
		keep("event " + eventID);
	}

	@Override
	public void logEvent(String eventID, int value) {
		keep("event " + eventID + " " + value);
	}

	@Override
	public void logEvent(String eventID, String key, int value) {
		keep("event " + eventID + " " + key + "=" + value);
	}

	@Override
	public void logEvent(String eventID, String key, String value) {
		keep("event " + eventID + " " + key + "='" + value + "'");
	}

	@Override
	public void logEvent(String eventID, String key, String valueString, int valueInt) {
		keep("event " + eventID + " " + key + "='" + valueString + "' " + valueInt);
	}
}
