/*
 * Posts the notification carried in the broadcast's extras under the identifier also carried
 * there. A broadcast without a notification is ignored.
 */
package com.hg.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm set by FrameworkWrapper.scheduleNotification and posts its notification.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = intent.getParcelableExtra("com.hg.framework.NOTIFICATION_DATA");
		if (notification != null) {
			// Without an identifier extra, 0 is used. Posting again with an identifier that is
			// already shown replaces that notification.
			int identifier = intent.getIntExtra("com.hg.framework.NOTIFICATION_IDENTIFIER", 0);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(identifier, notification);
		}
	}
}
