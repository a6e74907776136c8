/*
 * Stand-in for an interstitial network, which is not rebuilt (see README). The network's answer is
 * set by the configuration; a shown interstitial is dismissed at once.
 */
package com.hg.standin;

import android.os.Handler;
import android.os.Looper;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.InterstitialManager.InterstitialRequestStatus;

import java.util.HashMap;

/**
 * Configuration: "interstitial.response" is "loaded" (the default: the network answers after the
 * request has returned), "none" (it never answers) or "failed" (it refuses at once);
 * "interstitial.reward" is the reward amount (0).
 */
public class StandInInterstitialBackend extends AbstractInterstitialBackend {

	private final String response;
	private final int reward;
	private boolean loaded;

	public StandInInterstitialBackend(String name, HashMap<String, String> configuration) {
		super(name, configuration);
		this.logTag = "StandInInterstitialBackend";
		this.response = FrameworkWrapper.getStringProperty("interstitial.response", configuration, "loaded");
		this.reward = FrameworkWrapper.getIntegerProperty("interstitial.reward", configuration, 0);
	}

	@Override
	protected InterstitialRequestStatus performRequest() {
		if (response.equals("failed")) {
			return InterstitialRequestStatus.INTERSTITIAL_FAILED;
		}
		if (response.equals("loaded")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					loaded = true;
					notifyAvailable();
				}
			});
		}
		return InterstitialRequestStatus.INTERSTITIAL_REQUESTED;
	}

	@Override
	protected boolean doShow() {
		loaded = false;
		InterstitialManager.fireOnInterstitialDismissed(name);
		return true;
	}

	@Override
	protected boolean isNativeAvailable() {
		return loaded;
	}

	@Override
	protected int getRewardAmount() {
		return reward;
	}
}
