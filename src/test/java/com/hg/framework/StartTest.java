/*
 * Checks what starting the app leaves behind: the main activity registered, the notification
 * channel created, the news last-viewed time stored, and logging that reaches Engine.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;

import com.hg.android.cocos2dx.Application;

import org.junit.Test;

public class StartTest extends AppCase {

	@Test
	public void startRunsFrameworkStartupAndLogReachesEngine() {
		assertSame(app, Application.getMainActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel("com.hg.framework.core.notificationChannel"));
		assertNotNull(app.getSharedPreferences("frameworkData", 0).getString("framework.news.lastviewed", null));

		FrameworkWrapper.logInfo("hello");
		assertEquals("log", lastCall().kind);
		// Info is level 2 on the scale that runs from verbose 0 to error 4.
		assertEquals(2, lastCall().method);
		assertEquals("hello", lastCall().key);
	}
}
