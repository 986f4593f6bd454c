/*
 * Builds the Airship configuration for the GCM transport and reads the GCM sender id from the
 * application's manifest meta-data. Errors during the lookup are only traced, but a missing sender
 * then throws a RuntimeException, which stops RemoteNotificationManager.initialize.
 */
package com.lorbeza.gameengineaddons.notification.remote;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.urbanairship.AirshipConfigOptions;

public class RemoteNotificationExtra
{
	/**
	 * Added as a push tag next to the store SKU in RemoteNotificationManager.configure.
	 */
	public static final String appStoreTag = "Google";
	
	public static final AirshipConfigOptions initOptions(Application application)
	{
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.transport = "gcm";
		try
		{
			ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metadata = applicationInfo.metaData;
			
			String gcmSender = metadata.getString("com.lorbeza.gameengineaddons.notification.remote.GCM_SENDER");
			options.gcmSender = gcmSender;
			
			// Lookup failures, including a missing meta-data bundle, fall to the catch and leave
			// gcmSender null.
			com.lorbeza.gameengine.Application.trace("GCM Sender: %s", gcmSender);
		}
		catch (Exception e)
		{
			com.lorbeza.gameengine.Application.trace("An error occured while retrieving remote notification settings. " + e.getMessage());
		}
		
		// A null sender and the literal value "_REQUIRED_" are both rejected the same way.
		if (options.gcmSender == null || options.gcmSender.contentEquals("_REQUIRED_"))
		{
			throw new RuntimeException("Meta-data com.lorbeza.gameengineaddons.notification.remote.GCM_SENDER not found in the AndroidManifest.");
		}
		
		return options;
	}
}
