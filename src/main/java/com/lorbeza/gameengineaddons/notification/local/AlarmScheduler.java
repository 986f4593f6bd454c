/*
 * Registers and cancels AlarmManager alarms that deliver broadcasts to AlarmReceiver, and keeps
 * NotificationBackupManager in step with them. Every PendingIntent uses request code 0, so each
 * alarm is told apart only by an intent action holding its id as decimal text. Scheduling and
 * cancelling build that same action and component, which lets a cancel match the alarm an earlier
 * schedule created.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class AlarmScheduler
{
	private final Context m_context;
	
	public AlarmScheduler(Context context)
	{
		m_context = context;
	}

	public final void scheduleNotification(NotificationData notification)
	{
		PendingIntent pendingIntent = this.createIntentForNotification(notification);
		
		if (notification.isRepeating())
		{
			// RTC alarms use wall-clock milliseconds and do not wake the device; the interval is
			// in milliseconds.
			this.getAlarmManager().setRepeating(
					AlarmManager.RTC,
					notification.fireTime,
					notification.repeatInterval,
					pendingIntent);
		}
		else
		{
			this.getAlarmManager().set(
					AlarmManager.RTC,
					notification.fireTime,
					pendingIntent);	
		}
		
		// Saved after the alarm is set, so unscheduleAllAlarms and AlarmReceiver can later find it
		// by id.
		NotificationBackupManager.persistNotification(m_context, notification);
	}
	
	private final PendingIntent createIntentForNotification(NotificationData notification)
	{
		Intent intent = new Intent(m_context, AlarmReceiver.class);
		intent.setAction(Integer.toString(notification.alarmId));
		intent.putExtra(AlarmReceiver.TITLE, notification.title);
		intent.putExtra(AlarmReceiver.SUBTITLE, notification.subTitle);
		intent.putExtra(AlarmReceiver.TICKER_TEXT, notification.ticker);
		intent.putExtra(AlarmReceiver.ALARM_ID, notification.alarmId);
		intent.putExtra(AlarmReceiver.FIRE_TIME, notification.fireTime);
		intent.putExtra(AlarmReceiver.REPEAT_INTERVAL, notification.repeatInterval);
		intent.putExtra(AlarmReceiver.SOUND_ENABLED, notification.soundEnabled);
		
		// FLAG_CANCEL_CURRENT replaces any existing PendingIntent with the same action, so
		// scheduling an id again swaps in the new extras.
		return PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	public boolean unscheduleAlarm(int alarmId)
	{
		Intent intent = new Intent(m_context, AlarmReceiver.class);
		intent.setAction(Integer.toString(alarmId));
		
		// Extras are not part of PendingIntent matching, so the action and the receiver class are
		// enough to target the scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		boolean success = false;
		// The backup record is removed before cancelling, so it is gone even when cancel throws;
		// the method returns false only in that case.
		NotificationBackupManager.unpersistNotification(m_context, alarmId);
		
		try
		{
			this.getAlarmManager().cancel(pendingIntent);
			success = true;	
		}
		catch (Exception e) {}
		
		return success;
	}
	
	public boolean unscheduleAllAlarms()
	{ 
		boolean success = true;
		
		Set<String> ids = NotificationBackupManager.getAlarmIdsInBackup(m_context);
		for (String s : ids)
		{
			// Backup ids are stored as strings; a non-numeric id makes parseInt throw
			// NumberFormatException.
			int alarmId = Integer.parseInt(s);
			// &= keeps going after a failure; the result is true only if every cancel succeeded,
			// and true for an empty backup.
			success &= this.unscheduleAlarm(alarmId);
		}
		
		return success;
	}
	
	private AlarmManager getAlarmManager()
	{
		return (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
	}
}
