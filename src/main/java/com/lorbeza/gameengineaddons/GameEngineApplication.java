/*
 * Starts the remote notification manager with this application as soon as Android creates the
 * application.
 */
package com.lorbeza.gameengineaddons;

import android.app.Application;

import com.lorbeza.gameengineaddons.notification.remote.RemoteNotificationManager;

public class GameEngineApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        RemoteNotificationManager.initialize(this);
    }
}
