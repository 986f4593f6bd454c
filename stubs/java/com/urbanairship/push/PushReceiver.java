// Stand-in for the Urban Airship push client library: the receiver that the push transport
// broadcasts a push to; its "alert" extra is the push's message.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        PushManager.shared().deliverPush(intent.getStringExtra("alert"));
    }
}
