/*
 * Stand-in for an ad network, which is not rebuilt (see README). Its "ad" is a plain green view,
 * shown through an AdBorder built from the configuration; the network's answer to a request is set
 * by the configuration too.
 */
package com.hg.standin;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AdBackend;
import com.hg.framework.manager.AdBorder;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;

import java.util.HashMap;

/**
 * Configuration: "ad.size" ("320x50" by default), "ad.position" ("bottom"), "ad.color"
 * ("0xFF000000"), "ad.height" (0), "ad.click.url", "ad.remove.button" (false) and "ad.response":
 * "loaded" (the default: an ad is received) or "failed" (the network refuses, and the border shows
 * its offline banner).
 */
public class StandInAdBackend implements AdBackend {

	private final String name;
	private final HashMap<String, String> configuration;
	private Point size;
	private AdBorder border;

	public StandInAdBackend(String name, HashMap<String, String> configuration) {
		this.name = name;
		this.configuration = configuration;
	}

	@Override
	public void init() {
		String[] dp = FrameworkWrapper.getStringProperty("ad.size", configuration, "320x50").split("x");
		size = new Point(Integer.parseInt(dp[0]), Integer.parseInt(dp[1]));
		border = new AdBorder(FrameworkWrapper.getActivity(), size,
				FrameworkWrapper.getStringProperty("ad.position", configuration, "bottom"),
				FrameworkWrapper.getStringProperty("ad.color", configuration, "0xFF000000"),
				FrameworkWrapper.getIntegerProperty("ad.height", configuration, 0),
				FrameworkWrapper.getStringProperty("ad.click.url", configuration, null),
				name, FrameworkWrapper.getBooleanProperty("ad.remove.button", configuration, false), false);
	}

	@Override
	public void dispose() {
		border.setVisible(false);
	}

	@Override
	public int getAdHeight() {
		return size.y;
	}

	@Override
	public int getAdWidth() {
		return size.x;
	}

	@Override
	public void requestAd() {
		if (FrameworkWrapper.getStringProperty("ad.response", configuration, "loaded").equals("failed")) {
			border.adFailed();
			AdManager.fireOnRequestAdFailure(name, AdError.AD_ERROR_NETWORK);
			return;
		}
		View ad = new View(FrameworkWrapper.getActivity());
		ad.setBackgroundColor(Color.GREEN);
		border.setAdView(ad);
		border.adReceived();
		AdManager.fireOnRequestAdSuccess(name);
	}

	@Override
	public void setAdVisibility(boolean visible) {
		border.setVisible(visible);
	}

	@Override
	public void startRemoveAdButtonAnimation() {
		border.startRemoveAdButtonAnimation();
	}

	@Override
	public void stopRemoveAdButtonAnimation(boolean showButton) {
		border.stopRemoveAdButtonAnimation(showButton);
	}
}
