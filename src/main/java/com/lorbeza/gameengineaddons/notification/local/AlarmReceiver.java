/*
 * Handles a fired alarm broadcast by rebuilding a NotificationData from the intent extras that
 * AlarmScheduler stored, posting it to the status bar, and then updating the persisted backup. A
 * one-shot alarm is removed from the backup. A repeating alarm has its fireTime moved past now and
 * is saved again, so the stored record keeps pace with the alarm the system repeats. onReceive
 * assigns m_context first, and showNotification reads it, so showNotification only works after
 * that assignment.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.gameengineaddons.android.R;
import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;

public class AlarmReceiver extends BroadcastReceiver
{
	// Constants
	public static final String TITLE						= "ALARM_TITLE";
	public static final String SUBTITLE						= "ALARM_SUBTITLE";
	public static final String TICKER_TEXT					= "ALARM_TICKER";
	public static final String ALARM_ID		 				= "ALARM_ID";
	public static final String REPEAT_INTERVAL				= "ALARM_REPEAT_INTERVAL";
	public static final String SOUND_ENABLED				= "ALARM_SOUND_ENABLED";
	public static final String FIRE_TIME					= "ALARM_FIRE_TIME";
	
	/**
	 * Assigned on every broadcast in onReceive; each settings lookup and the notification build in
	 * showNotification depend on it.
	 */
	private Context m_context;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_context = context;
		
    	Bundle extras = intent.getExtras();
    	NotificationData data = new NotificationData();
    	data.ticker = extras.getString(AlarmReceiver.TICKER_TEXT);
    	data.title = extras.getString(AlarmReceiver.TITLE);
    	data.subTitle = extras.getString(AlarmReceiver.SUBTITLE);
    	// Bundle.getLong yields 0 when the key is absent, and isRepeating treats 0 as a one-shot
    	// alarm.
    	data.repeatInterval = extras.getLong(AlarmReceiver.REPEAT_INTERVAL);
    	data.fireTime = extras.getLong(AlarmReceiver.FIRE_TIME);
    	data.alarmId = extras.getInt(AlarmReceiver.ALARM_ID);
    	data.soundEnabled = extras.getBoolean(AlarmReceiver.SOUND_ENABLED);
    	
    	Application.trace("Notification alarm fired: %d", data.alarmId);
    	
    	// The backup update below runs whether or not anything was shown, because showNotification
    	// returns early when notifications are disabled.
    	this.showNotification(data);
		
    	// Unpersist notification if it's not repeating.
		if (!data.isRepeating())
		{
			NotificationBackupManager.unpersistNotification(context, data.alarmId);
		}
		// Update repeating notification.
		else
		{
			// Example: fireTime 10:00, interval one hour, fired at 10:00:05, gives 5000 / 3600000
			// = 0, plus 1 repeat, so the stored fireTime becomes 11:00.
			data.updateFireTimeToNextRepeat();
			NotificationBackupManager.persistNotification(context, data);
		}
	}
	
	private final void showNotification(NotificationData data)
	{
		// Check if notification is enabled.
		if (!NotificationSettings.isNotificationEnabled(this.m_context))
		{
			// Only display is suppressed; the alarm and its backup record are still handled by
			// onReceive.
			return;
		}
		
		NotificationManager nm = (NotificationManager)this.m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Resolves a drawable named "icon" by name at run time; getIdentifier returns 0 when no
		// such resource exists.
		int notificationIcon = this.m_context.getResources().getIdentifier("icon", "drawable", this.m_context.getPackageName());

		Notification notification = new Notification(notificationIcon, 
				data.ticker, 
				System.currentTimeMillis());
		
		// Set intent that is used when user select the notification.
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, new Intent(m_context, GameActivity.class), 0);
		
		// Default notification properties
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		
		// Set the sound timbre if it is enabled.
		if (data.soundEnabled && NotificationSettings.isSoundEnabled(this.m_context))
		{
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		// Set the vibration behavior if it is enabled.
		if (NotificationSettings.isVibrationEnabled(this.m_context))
		{
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		// Removes the notification from the status bar once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// setLatestEventInfo is gone from the SDK: its title, text and tap intent are set directly.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, data.title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, data.subTitle);
		notification.contentIntent = contentIntent;

		// The custom layout is what the status bar draws; the title and text extras above are set
		// alongside it.
		RemoteViews notificationView = new RemoteViews(this.m_context.getPackageName(), R.layout.notification_local);
		notificationView.setImageViewResource(R.id.icon, notificationIcon);
		notificationView.setTextViewText(R.id.subject, data.title);
		notificationView.setTextViewText(R.id.message, data.subTitle);
		// Shows the time the notification was built (notification.when), not the scheduled
		// fireTime.
		notificationView.setTextViewText(R.id.timestamp, DateFormat.getTimeFormat(this.m_context).format(notification.when));
		
		notification.contentView = notificationView;
		
		// Every local notification uses the same id, so a newly fired one replaces the previous
		// entry instead of adding another; remote pushes are built with this id too.
		nm.notify(LocalNotificationManager.NOTIFICATION_ID, notification);
	}
}
