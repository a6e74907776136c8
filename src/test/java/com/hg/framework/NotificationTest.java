/*
 * Follows one scheduled notification from its alarm, to the posted notification, to the activity
 * start that carries its payload, and then clears everything. The IDs of scheduled notifications
 * are kept as a semicolon-terminated list under "alarm" in the activity's preferences. The first
 * entry in that list is the ID the posted notification uses.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationTest extends AppCase {

	@Test
	public void scheduledNotificationIsPostedAndItsStartCarriesThePayload() {
		assertFalse(FrameworkWrapper.hasPendingNotification());
		FrameworkWrapper.scheduleNotification("Title", "Body", null, null, false, 60, "level=3");
		idle();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		String listed = app.getPreferences(0).getString("alarm", "");
		// One scheduled notification leaves one ID followed by a semicolon, and the ID may be
		// negative.
		assertTrue(listed.matches("-?\\d+;"));
		FrameworkWrapper.scheduleNotification("Sale", "Later", null, null, false, 120, "shop/sale");
		idle();

		// Only the first alarm is fired, so exactly one notification is posted even though two
		// were scheduled.
		alarms.fireAlarm(alarm);
		idle();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
		assertSame(posted, notifications.getNotification(Integer.parseInt(listed.split(";")[0])));

		// The notification's content intent is delivered to the running activity as a new intent,
		// which makes its payload available as pending notification data.
		Intent start = shadowOf(posted.contentIntent).getSavedIntent();
		controller.newIntent(start);
		assertTrue(FrameworkWrapper.hasPendingNotification());
		assertEquals("level=3", FrameworkWrapper.getNotificationData());

		// Removing all notifications cancels those already posted, empties the ID list and leaves
		// no alarm scheduled.
		FrameworkWrapper.removeAllNotifications();
		idle();
		assertEquals(0, notifications.size());
		assertEquals("", app.getPreferences(0).getString("alarm", null));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
