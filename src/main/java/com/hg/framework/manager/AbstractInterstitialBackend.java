/*
 * Implements the shared request, timeout and show flow for interstitial backends, leaving the SDK
 * work to subclasses through performRequest(), doShow(), isNativeAvailable() and, optionally,
 * getRewardAmount(). requestPending stays true from a request until it succeeds, fails or times
 * out, and further requests are ignored during that time. When a request is issued asynchronously,
 * a timeout is posted on a Handler; when it fires, the request fails with a network error.
 * Subclasses report a loaded ad through notifyAvailable(). init() must run before
 * requestInterstitial(), because it creates the Handler.
 */
package com.hg.framework.manager;

import android.os.Handler;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.InterstitialManager.InterstitialErrors;
import com.hg.framework.manager.InterstitialManager.InterstitialRequestStatus;

import java.util.HashMap;

/**
 * Abstract base class for interstitial backends.
 *
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend {
	
	/**
	 * Subclasses are expected to fill in logTag, debugLogs and requestTimeoutSeconds; the
	 * constructor only sets the defaults of "", false and 20 seconds.
	 */
	protected String name;
	protected String logTag;
	protected boolean debugLogs;
	/**
	 * Set when a load is reported, and cleared when the interstitial is shown, when a fresh
	 * request starts, or when the timeout fires.
	 */
	protected boolean hasInterstitial;
	
	protected float requestTimeoutSeconds;
	protected boolean requestPending;
	
	/**
	 * Created in init(), so it is bound to the looper of the thread that called init().
	 */
	private Handler handler;
	/**
	 * True while timeoutTask is posted and has not yet run or been removed.
	 */
	private boolean timeoutPending = false;
	/**
	 * When the timer expires, the loaded flag is cleared. A failure is reported only if the
	 * request is still waiting.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			if (debugLogs) {
				FrameworkWrapper.logDebug(new StringBuffer()
						.append(logTag).append("(").append(name).append("): cancelRequest()\n")
						.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
						.toString());
			}
			timeoutPending = false;
			hasInterstitial = false;
			if (requestPending) {
				requestPending = false;
				InterstitialManager.fireOnFailedToReceiveInterstitial(name, InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
			}
		}
	};
	/**
	 * Run directly from requestInterstitial(), or posted to the UI thread from notifyAvailable().
	 */
	private Runnable cancelTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(timeoutTask);
			timeoutPending = false;
		}
	};
	
	/**
	 * Basic constructor.
	 * @param name Name of the backend.
	 * @param configuration Configuration parameters.
	 */
	public AbstractInterstitialBackend(String name, HashMap<String, String> configuration) {
		this.name = name;
		this.logTag = "";
		this.debugLogs = false;
		this.hasInterstitial = false;
		this.requestTimeoutSeconds = 20.0f;
		this.requestPending = false;
		this.timeoutPending = false;
	}
	
	/**
	 * Performs an interstitial request.
	 * @return Result of the interstitial request.
	 */
	protected abstract InterstitialRequestStatus performRequest();
	
	/**
	 * Performs the presentation of an interstitial.
	 * @return True if the interstitial was presented.
	 */
	protected abstract boolean doShow();
	
	/**
	 * Returns whether an interstitial is available from the native SDK.
	 * @return True if an interstitial is available.
	 */
	protected abstract boolean isNativeAvailable();
	
	/**
	 * Returns the reward amount associated with an interstitial.
	 * @return Reward amount.
	 */
	protected int getRewardAmount() {
		return 0;
	}
	
	@Override
	public void init() {
		// new Handler() needs a Looper on the calling thread, so init() has to be called on a
		// looper thread such as the UI thread.
		this.handler = new Handler();
	}
	
	@Override
	public void dispose() {
		// Default implementation: do nothing.
	}
	
	@Override
	public boolean isInterstitialReady() {
		if (this.debugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
					.append(logTag).append("(").append(this.name).append("): isInterstitialReady()\n")
					.append("    Has Interstitial: ").append(this.hasInterstitial ? "Yes" : "No").append("\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		// Both the cached flag and the subclass's live check have to agree.
		return this.hasInterstitial && isNativeAvailable();
	}
	
	@Override
	public void requestInterstitial() {
		if (this.debugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
					.append(logTag).append("(").append(this.name).append("): requestInterstitial()\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		// A second request made while one is pending is dropped without any callback.
		if (!this.requestPending) {
			if (this.timeoutPending) {
				cancelTask.run();
			}
			// An interstitial that is still loaded is reported again as received, without a new
			// SDK request.
			if (this.hasInterstitial && isNativeAvailable()) {
				notifyReceived();
			}
			else {
				this.hasInterstitial = false;
				this.requestPending = true;
				// performRequest() may call notifyAvailable() synchronously. In that case
				// requestPending is already false below and no timeout is posted.
				InterstitialRequestStatus status = performRequest();
				switch(status) {
				case INTERSTITIAL_AVAILABLE: {
					notifyAvailable();
					break;
				}
				case INTERSTITIAL_REQUESTED: {
					if (this.requestPending) {
						// The delay is in milliseconds; the default of 20 seconds gives 20000.
						this.handler.postDelayed(timeoutTask, (long) (1000.0f * this.requestTimeoutSeconds));
						this.timeoutPending = true;
					}
					break;
				}
				case INTERSTITIAL_FAILED: {
					this.requestPending = false;
					InterstitialManager.fireOnFailedToReceiveInterstitial(this.name, InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
					break;
				}
				}
			}
		}
	}
	
	@Override
	public void showInterstitial() {
		if (this.debugLogs) {
			FrameworkWrapper.logDebug(new StringBuffer()
					.append(logTag).append("(").append(this.name).append("): showInterstitial()\n")
					.append("    Thread: ").append(FrameworkWrapper.getThreadInfo())
					.toString());
		}
		// Showing consumes the interstitial. If none is ready, a dismissed event is fired
		// immediately instead.
		if (this.hasInterstitial && isNativeAvailable()) {
			this.hasInterstitial = false;
			doShow();
		}
		else {
			InterstitialManager.fireOnInterstitialDismissed(this.name);
		}
	}
	
	/**
	 * Helper function that takes care of notifying the InterstitialManager of a provider callback. 
	 */
	protected void notifyAvailable() {
		// The cancel is posted to the UI thread because SDK callbacks may arrive on another
		// thread. Only a waiting request is completed, so a callback that arrives after the
		// timeout has no effect here.
		if (this.timeoutPending) {
			FrameworkWrapper.getActivity().runOnUiThread(cancelTask);
		}
		if (this.requestPending) {
			this.requestPending = false;
			this.hasInterstitial = true;
			notifyReceived();
		}
	}
	
	private void notifyReceived() {
		// A reward of 0 reports a plain interstitial, and any other value reports a rewarded one.
		// Negative values are reported as a reward of 0; for example, -5 is sent as 0.
		int rewardAmount = getRewardAmount();
		if (rewardAmount == 0) {
			InterstitialManager.fireOnInterstitialReceived(this.name);
		}
		else {
			if (rewardAmount < 0) {
				rewardAmount = 0;
			}
			InterstitialManager.fireOnRewardedInterstitialReceived(this.name, rewardAmount);
		}
	}

}
