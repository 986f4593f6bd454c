/*
 * Gives game code one place to schedule, cancel and configure local notifications. A request given
 * in seconds becomes a NotificationData with absolute millisecond times, and AlarmScheduler
 * registers and persists it. Cancelling goes through AlarmScheduler, with the backup used to find
 * ids, and the settings calls are passed to NotificationSettings. Every scheduled notification
 * uses the application label as its title and the caller's text as both subtitle and ticker.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorbeza.gameengine.Application;

import java.util.Set;

public class LocalNotificationManager
{
	// Constants
	public static final int NOTIFICATION_ID			= 1;
	
	// Private constants
	private static final int CANCEL_ALL				= 0;
	/**
	 * CANCEL_ALL_EXCEPT_FIRST is not handled by any case in cancelAllNotifications and falls to
	 * the default branch.
	 */
	private static final int CANCEL_ALL_EXCEPT_FIRST= 1;
	private static final int CANCEL_ALL_REPEAT		= 2;
	
	// Members
	private final Context m_context;
	/**
	 * Shares this manager's context; all scheduling and unscheduling goes through it.
	 */
	private final AlarmScheduler m_alarmScheduler;
	private final NotificationManager m_notificationManager;
	private final String m_applicationName;
	
	public LocalNotificationManager(Context context)
	{
		Application.trace("AndroidLocalNotificationManager.<ctor>()");
		
		// A null context is rejected here rather than failing later inside getSystemService.
		if (context == null)
		{
			throw new NullPointerException();
		}
		
		m_context = context;
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
		{
			throw new NullPointerException();
		}
		
		m_alarmScheduler = new AlarmScheduler(m_context);
		m_notificationManager = nm;
		
		final PackageManager pm = m_context.getPackageManager();
		ApplicationInfo ai;
		try
		{
		    ai = pm.getApplicationInfo( m_context.getPackageName(), 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
		    ai = null;
		}
		// When the package lookup fails, "Notification" becomes the title of every scheduled
		// notification.
		m_applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "Notification";
	}
	
	public final void cleanNotificationInStatusbar()
	{
		Application.trace("Cleaning notifications in status bar.");
		// Only clears notifications already shown; scheduled alarms and their backup records are
		// left in place.
		m_notificationManager.cancelAll();
	}
	
	public final void cancelAllNotifications(int flag)
	{
		switch (flag)
		{
			case CANCEL_ALL:
			{
				Application.trace("Canceling all notifications.");
				// Only alarms listed in the backup are cancelled; an alarm never persisted would
				// keep firing.
				m_alarmScheduler.unscheduleAllAlarms();
				break;
			}
			
			case CANCEL_ALL_REPEAT:
			{
				Set<String> ids = NotificationBackupManager.getAlarmIdsInBackup(m_context);
				for (String s : ids)
				{
					NotificationData notification = NotificationBackupManager.getNotificationFromBackup(m_context, s);
					// Reads each backed-up record and cancels only those with a positive
					// repeatInterval; one-shot alarms stay scheduled.
					if (notification.isRepeating())
					{
						this.cancelNotification(Integer.parseInt(s));
					}
				}
				break;
			}
			
			default:
			{
				Application.trace("Cancel notification flag not supported: " + flag);
				break;
			}
		}
	}
	
	public final void cancelNotification(int uid)
	{
		Application.trace("Canceling notification with id: " + uid);
		m_alarmScheduler.unscheduleAlarm(uid);
	}
	
	public final void scheduleNotification(String text, int uid, boolean isSoundEnabled, long secFromNow)
	{
		Application.trace("Scheduling single local notification.");
		// A repeat of 0 makes NotificationData.isRepeating false, so AlarmScheduler uses a single
		// set() call.
		processScheduleLocalNotification(m_applicationName, text, text, uid, isSoundEnabled, secFromNow, 0);
	}
	
	public final void scheduleRepeatNotification(String text, int uid, boolean isSoundEnabled, long secFromNow, long secRepeat)
	{
		Application.trace("Scheduling repeating local notification.");
		processScheduleLocalNotification(m_applicationName, text, text, uid, isSoundEnabled, secFromNow, secRepeat);
	}
	
	private final void processScheduleLocalNotification(String subject, String subText, String eventContent, int uid,
			boolean isSoundEnabled, long secFromNow, long secRepeatInterval)
	{
		NotificationData notification = new NotificationData();
		notification.title = subject;
		notification.subTitle = subText;
		notification.ticker = eventContent;
		notification.alarmId = uid;
		// Example: secFromNow 60 at currentTimeMillis 1,000,000 gives fireTime 1,060,000; the
		// arithmetic is done in long.
		notification.fireTime = 1000 * secFromNow + System.currentTimeMillis();
		// Seconds to milliseconds; 0 keeps the notification one-shot.
		notification.repeatInterval = 1000 * secRepeatInterval;
		notification.soundEnabled = isSoundEnabled;
		m_alarmScheduler.scheduleNotification(notification);
	}
	
	public final void setSoundEnabled(boolean sound)
	{
		// AlarmReceiver reads these settings when an alarm fires, so changes also apply to alarms
		// already scheduled.
		NotificationSettings.setSoundEnabled(m_context, sound);
	}
	
	public final void setVibrationEnabled(boolean vibration)
	{
		NotificationSettings.setVibrationEnabled(m_context, vibration);
	}
	
	public final void setNotificationEnabled(boolean enabled)
	{
		NotificationSettings.setNotificationEnabled(m_context, enabled);
	}
}
