/*
 * Reads and writes three on/off flags in a private preferences file of their own. Each getter
 * defaults to true when its key was never written, so a fresh install has notifications, sound and
 * vibration on. All three setters go through setBoolean.
 */
package com.lorbeza.gameengineaddons.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's local notification settings; each one is on until set.
 */
public class NotificationSettings
{
	private static final String PREFERENCES_NAME = "com.lorbeza.gameengineaddons.notification.local.settings";
	private static final String NOTIFICATION_ENABLED = "notificationEnabled";
	private static final String SOUND_ENABLED = "soundEnabled";
	private static final String VIBRATION_ENABLED = "vibrationEnabled";
	
	public static boolean isNotificationEnabled(Context context)
	{
		return getPreferences(context).getBoolean(NOTIFICATION_ENABLED, true);
	}
	
	public static boolean isSoundEnabled(Context context)
	{
		return getPreferences(context).getBoolean(SOUND_ENABLED, true);
	}
	
	public static boolean isVibrationEnabled(Context context)
	{
		return getPreferences(context).getBoolean(VIBRATION_ENABLED, true);
	}
	
	public static void setNotificationEnabled(Context context, boolean enabled)
	{
		setBoolean(context, NOTIFICATION_ENABLED, enabled);
	}
	
	public static void setSoundEnabled(Context context, boolean enabled)
	{
		setBoolean(context, SOUND_ENABLED, enabled);
	}
	
	public static void setVibrationEnabled(Context context, boolean enabled)
	{
		setBoolean(context, VIBRATION_ENABLED, enabled);
	}
	
	private static void setBoolean(Context context, String key, boolean value)
	{
		// commit() writes synchronously before returning; its success result is not used.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
	
	private static SharedPreferences getPreferences(Context context)
	{
		// Looks the file up by name on every call. The platform hands back the same preferences
		// object for the same name within a process.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
