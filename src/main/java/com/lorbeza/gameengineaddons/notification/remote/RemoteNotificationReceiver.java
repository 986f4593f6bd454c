/*
 * Handles intents broadcast by the push library. Every action is traced with its alert text, and
 * only the notification-opened action launches GameActivity.
 */
package com.lorbeza.gameengineaddons.notification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the push library's intents; opening a push notification brings the game up.
 */
public class RemoteNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Application.trace("RemoteNotificationReceiver.onReceive(%s): %s", action, intent.getStringExtra(PushManager.EXTRA_ALERT));
		
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action))
		{
			Intent launch = new Intent(context, GameActivity.class);
			// A receiver's context is not an activity, so starting one from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
