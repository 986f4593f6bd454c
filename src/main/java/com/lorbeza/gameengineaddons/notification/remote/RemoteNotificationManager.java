/*
 * Sets up and drives Airship push notifications. The static initialize must run once with the
 * Application before any instance method, because it stores s_context, builds the options and
 * calls UAirship.takeOff. The instance methods then work through PushManager.shared(), and
 * cancelAllNotifications uses s_context. The configuration comes from RemoteNotificationExtra and
 * from manifest meta-data keys under s_baseMetaDataName.
 */
package com.lorbeza.gameengineaddons.notification.remote;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.gameengineaddons.android.R;
import com.lorbeza.gameengineaddons.notification.local.LocalNotificationManager;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.util.HashSet;
import java.util.Set;

public class RemoteNotificationManager
{	
	// Members
	private static Context s_context;
	
	/**
	 * Prefix joined with DEV_KEY, DEV_SECRET, PROD_KEY and PROD_SECRET to form the meta-data key
	 * names.
	 */
	private static final String s_baseMetaDataName = "com.lorbeza.gameengineaddons.notification.remote.";
	
	public static void initialize(Application application)
	{
		com.lorbeza.gameengine.Application.trace("Initializing push service");
		
		if (application == null)
		{
			throw new NullPointerException();
		}
		
		s_context = application;
		
		// Airship configuration
		AirshipConfigOptions options = RemoteNotificationExtra.initOptions(application);
		// Verbose logging in development builds and errors only in production.
		options.developmentLogLevel = Log.VERBOSE;
		options.productionLogLevel = Log.ERROR;
		options.analyticsEnabled = false;
		
		try
		{
			ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = applicationInfo.metaData;
			
			// Defaults to production when the key is absent.
			options.inProduction = metadata.getBoolean("com.lorbeza.gameengineaddons.IN_PRODUCTION", true);
			
			// Missing keys leave the fields null; an exception here is only traced and takeOff
			// still runs with whatever was set.
			options.developmentAppKey = metadata.getString(s_baseMetaDataName + "DEV_KEY");
			options.developmentAppSecret = metadata.getString(s_baseMetaDataName + "DEV_SECRET");
			options.productionAppKey = metadata.getString(s_baseMetaDataName + "PROD_KEY");
			options.productionAppSecret = metadata.getString(s_baseMetaDataName + "PROD_SECRET");
		}
		catch (Exception e)
		{
			com.lorbeza.gameengine.Application.trace("An error occured while retrieving remote notification settings. " + e.getMessage());
		}
		
		// Start Airship
		UAirship.takeOff(application, options);

		// Set the notification layout
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder();
		// Remote pushes are drawn with their own layout, using the same view ids as the local
		// layout.
		builder.layout = R.layout.notification_remote;
		builder.layoutIconId = R.id.icon;
		builder.layoutSubjectId = R.id.subject;
		builder.layoutMessageId = R.id.message;
		// Shares the local notification id, so a push and a local notification replace each other
		// in the status bar.
		builder.constantNotificationId = LocalNotificationManager.NOTIFICATION_ID;
		PushManager.shared().setNotificationBuilder(builder);
		
		// Intent receiver
        PushManager.shared().setIntentReceiver(RemoteNotificationReceiver.class);
	}
	
	public RemoteNotificationManager()
	{
		com.lorbeza.gameengine.Application.trace("RemoteNotificationManager.<ctor>()");
	}

	public final void configure(String storeSKU)
	{		
		com.lorbeza.gameengine.Application.trace("Configure push manager with sku: %s", storeSKU);
        
		Set<String> tags = new HashSet<String>();
        tags.add(storeSKU);
        tags.add(RemoteNotificationExtra.appStoreTag);
        // Passes exactly these two tags; if the SKU equals the store tag, the HashSet keeps only
        // one.
        PushManager.shared().setTags(tags);
	}
	
	public final void registerDeviceToServer(final String id)
	{
		com.lorbeza.gameengine.Application.trace("Register device to server with alias %s", id);
		
		// The given id becomes the device alias used to address pushes to this device.
		PushManager.shared().setAlias(id);
	}
	
	public final void setPushEnabled(boolean enabled) 
	{		
		if (enabled) 
		{
			PushManager.enablePush();
			PushPreferences pushPrefs = PushManager.shared().getPreferences();
			
			// Logs the push id that PushManager reports right after push is enabled.
			com.lorbeza.gameengine.Application.trace("Urban Airship enabled. App APID: " + pushPrefs.getPushId());
		}
		else
		{
			com.lorbeza.gameengine.Application.trace("Urban Airship disabled." );
			PushManager.disablePush();
		}
	}
	
	public final boolean getPushEnabled() 
	{
		// Reads the flag from the Airship preferences, which setPushEnabled changes through
		// enablePush and disablePush.
		return PushManager.shared().getPreferences().isPushEnabled();
	}

	public final void setSoundEnabled(boolean enabled) 
	{
		PushManager.shared().getPreferences().setSoundEnabled(enabled);
	}

	public final void setVibrationEnabled(boolean enabled) 
	{
		PushManager.shared().getPreferences().setVibrateEnabled(enabled);
	}
	
	public final void cancelAllNotifications()
	{
		com.lorbeza.gameengine.Application.trace("Cancel all notifications");
		// Clears every status-bar notification of the app, including local ones, but leaves
		// scheduled local alarms in place.
		getNotificationManager().cancelAll();
	}
	
	private final NotificationManager getNotificationManager()
	{
		return (NotificationManager)s_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
