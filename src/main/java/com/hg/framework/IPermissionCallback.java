package com.hg.framework;

/**
 * Receives the outcome of FrameworkWrapper.requestPermission.
 */
public interface IPermissionCallback {

	public void OnPermissionDenied(String permission);

	public void OnPermissionGranted(String permission);

	/**
	 * Text for the rationale dialog; null or empty shows none.
	 */
	public String getExplanation();
}
