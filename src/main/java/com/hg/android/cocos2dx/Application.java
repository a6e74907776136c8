/*
 * Main activity that starts the framework on creation and passes Android's lifecycle, intent,
 * result, permission, key, motion and window-inset events on to it. Most lifecycle calls go
 * through an ActivityHelper made in onCreate. Restart, activity results, input and inset changes
 * go straight to PluginRegistry, and permission results go to FrameworkWrapper. Both static
 * getters return the activity last created.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import com.hg.framework.ActivityHelper;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.PluginRegistry;

/**
 * The game's main activity: it starts the framework and hands every event on to it.
 */
public class Application extends Activity {

	/**
	 * Set in onCreate and not cleared anywhere in this class, so it is null only before the first
	 * onCreate.
	 */
	private static Application instance;

	private ActivityHelper activityHelper;

	public static Application getMainActivity() {
		return instance;
	}

	public static Application getInstance() {
		return instance;
	}

	public Intent getApplicationIntent() {
		return activityHelper.getApplicationIntent();
	}

	public WindowInsets getRootWindowInsets() {
		return getWindow().getDecorView().getRootWindowInsets();
	}

	public DisplayCutout getDisplayCutout() {
		return getWindowManager().getDefaultDisplay().getCutout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the helper is built and the framework starts, so both getters already
		// return this activity while that code runs.
		instance = this;
		activityHelper = new ActivityHelper(this);
		FrameworkWrapper.startup();
		activityHelper.onCreate();

		// Plug-ins hear of each inset change first; passing the insets on to the view's own
		// handler keeps the default inset handling in place.
		getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				PluginRegistry.onInsetsChanged();
				return view.onApplyWindowInsets(insets);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityHelper.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityHelper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityHelper.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		activityHelper.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored in the helper, which is what getApplicationIntent reads;
		// Activity.getIntent still returns the launching intent.
		activityHelper.setApplicationIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FrameworkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Plug-ins see the key but cannot consume it, because the returned result always comes
		// from the base class.
		PluginRegistry.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PluginRegistry.onKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		PluginRegistry.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}
}
