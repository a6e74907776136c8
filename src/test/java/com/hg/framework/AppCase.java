package com.hg.framework;

import com.hg.android.cocos2dx.Application;
import com.hg.engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launches the main activity as Android does before each test; the engine stand-in's record starts
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected ActivityController<Application> controller;
	protected Application app;

	@Before
	public void launch() {
		Engine.calls.clear();
		controller = Robolectric.buildActivity(Application.class).setup();
		app = controller.get();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The callbacks that reached the engine with this key, each as "method:arg,arg". */
	protected static List<String> callbacks(String key) {
		List<String> found = new ArrayList<String>();
		synchronized (Engine.calls) {
			for (Engine.Call call : Engine.calls) {
				if (call.kind.equals("callback") && String.valueOf(key).equals(call.key)) {
					found.add(call.method + ":" + (call.args == null ? "" : String.join(",", Arrays.asList(call.args))));
				}
			}
		}
		return found;
	}

	protected static Engine.Call lastCall() {
		return Engine.calls.get(Engine.calls.size() - 1);
	}
}
