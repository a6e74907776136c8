/*
 * The start under the stand-in host: Robolectric launches the main activity as Android would, then
 * the engine's first calls are made. Each line that reached the engine stand-in is printed.
 * Run with the README's start command; the test suite does not run it.
 */
package com.hg.engine;

import com.hg.android.cocos2dx.Application;
import com.hg.framework.FrameworkWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Robolectric.buildActivity(Application.class).setup();
		FrameworkWrapper.logInfo("started " + FrameworkWrapper.getPackageName() + " " + FrameworkWrapper.getVersionNumber()
				+ " on SDK " + FrameworkWrapper.getSDKVersion());
	}
}
