// Stand-in for the Urban Airship push client library: builds a push's notification from the app's
// layout (the app's icon, the app's name as subject, the alert as message).
package com.urbanairship.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class CustomPushNotificationBuilder
{
    public int layout;
    public int layoutIconId;
    public int layoutSubjectId;
    public int layoutMessageId;
    public int constantNotificationId;

    Notification buildNotification(Context context, String alert, boolean sound, boolean vibrate,
                                   Class<? extends BroadcastReceiver> intentReceiver)
    {
        // Both icons are the app's icon here. The library's builder takes them from
        // statusBarIconDrawableId and layoutIconDrawableId.
        int icon = context.getApplicationInfo().icon;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setImageViewResource(layoutIconId, icon);
        views.setTextViewText(layoutSubjectId, context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        views.setTextViewText(layoutMessageId, alert);

        Intent opened = new Intent(PushManager.ACTION_NOTIFICATION_OPENED).putExtra(PushManager.EXTRA_ALERT, alert);
        if (intentReceiver != null)
        {
            opened.setClass(context, intentReceiver);
        }

        return new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(alert)
                .setContent(views)
                .setAutoCancel(true)
                .setDefaults((sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getBroadcast(context, 0, opened, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }
}
