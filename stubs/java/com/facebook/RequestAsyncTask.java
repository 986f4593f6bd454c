// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): runs a request; its answer comes on the UI thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask
{
    private final Request m_request;

    public RequestAsyncTask(Request request)
    {
        m_request = request;
    }

    public RequestAsyncTask execute()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                m_request.complete();
            }
        });
        return this;
    }
}
