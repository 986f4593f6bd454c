// Stand-in for the Urban Airship push client library: registration, settings and delivery of the
// pushes that reach PushReceiver, with no push service behind it.
package com.urbanairship.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;

import java.util.Set;
import java.util.UUID;

public class PushManager
{
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_APID = "com.urbanairship.push.APID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private static PushManager s_shared;

    private final Context m_context;
    private final PushPreferences m_preferences;
    private CustomPushNotificationBuilder m_builder;
    private Class<? extends BroadcastReceiver> m_intentReceiver;

    private PushManager(Context context)
    {
        m_context = context;
        m_preferences = new PushPreferences(context);
    }

    public static synchronized PushManager shared()
    {
        Context context = UAirship.shared().getApplicationContext();
        if (s_shared == null || s_shared.m_context != context)
        {
            s_shared = new PushManager(context);
        }
        return s_shared;
    }

    public static void enablePush()
    {
        PushManager manager = shared();
        manager.m_preferences.setPushEnabled(true);
        if (manager.m_preferences.getPushId() == null)
        {
            // The APID is a random UUID made and kept here. The library gets it by registering
            // with the push service.
            manager.m_preferences.setPushId(UUID.randomUUID().toString());
        }
        manager.sendToIntentReceiver(new Intent(ACTION_REGISTRATION_FINISHED)
                .putExtra(EXTRA_APID, manager.m_preferences.getPushId()));
    }

    public static void disablePush()
    {
        shared().m_preferences.setPushEnabled(false);
    }

    public PushPreferences getPreferences()
    {
        return m_preferences;
    }

    public void setNotificationBuilder(CustomPushNotificationBuilder builder)
    {
        m_builder = builder;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver)
    {
        m_intentReceiver = receiver;
    }

    public void setTags(Set<String> tags)
    {
        m_preferences.setTags(tags);
    }

    public void setAlias(String alias)
    {
        m_preferences.setAlias(alias);
    }

    // A push from the transport: shown, then handed to the app's intent receiver.
    void deliverPush(String alert)
    {
        if (!m_preferences.isPushEnabled() || m_builder == null)
        {
            return;
        }
        NotificationManager nm = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always constantNotificationId, so each push replaces the last. The library
        // counts ids up when it is 0 or less.
        nm.notify(m_builder.constantNotificationId, m_builder.buildNotification(m_context, alert,
                m_preferences.isSoundEnabled(), m_preferences.isVibrateEnabled(), m_intentReceiver));
        sendToIntentReceiver(new Intent(ACTION_PUSH_RECEIVED).putExtra(EXTRA_ALERT, alert)
                .putExtra(EXTRA_NOTIFICATION_ID, m_builder.constantNotificationId));
    }

    private void sendToIntentReceiver(Intent intent)
    {
        if (m_intentReceiver != null)
        {
            m_context.sendBroadcast(intent.setClass(m_context, m_intentReceiver));
        }
    }
}
