package com.lorbeza.gameengineaddons.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Record of the scheduled alarms: each notification's JSON under its alarm id, in preferences of
 * its own.
 */
public class NotificationBackupManager
{
	private static final String PREFERENCES_NAME = "com.lorbeza.gameengineaddons.notification.local.backup";
	
	public static void persistNotification(Context context, NotificationData data)
	{
		// The key is the alarm id in decimal. commit writes before returning, so the record exists
		// once this call ends.
		getPreferences(context).edit().putString(Integer.toString(data.alarmId), data.toJsonString()).commit();
	}
	
	public static void unpersistNotification(Context context, int alarmId)
	{
		getPreferences(context).edit().remove(Integer.toString(alarmId)).commit();
	}
	
	/**
	 * A copy, so callers may unpersist while they iterate.
	 */
	public static Set<String> getAlarmIdsInBackup(Context context)
	{
		// Every key in these preferences is an alarm id, so nothing else may be stored here.
		return new HashSet<String>(getPreferences(context).getAll().keySet());
	}
	
	/**
	 * Returns null when the id is not in the backup or its JSON can't be read.
	 */
	public static NotificationData getNotificationFromBackup(Context context, String id)
	{
		String json = getPreferences(context).getString(id, null);
		NotificationData data = new NotificationData();
		// An entry whose JSON can't be read gives null but stays in the backup.
		return json != null && data.initializeWithJson(json) ? data : null;
	}
	
	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
