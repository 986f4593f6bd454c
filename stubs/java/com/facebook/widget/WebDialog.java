// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): the feed and requests dialogs complete as
// the user accepting them, on the UI thread.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog
{
    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle m_values;
    private final OnCompleteListener m_listener;

    WebDialog(Bundle values, OnCompleteListener listener)
    {
        m_values = values;
        m_listener = listener;
    }

    /**
     * Nothing is shown here, and the listener always gets success with a null error. The SDK opens
     * a web dialog and reports what the user did.
     */
    public void show()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                if (m_listener != null)
                {
                    m_listener.onComplete(m_values, null);
                }
            }
        });
    }

    public static class FeedDialogBuilder
    {
        private OnCompleteListener m_listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            m_listener = listener;
            return this;
        }

        /**
         * The parameters are ignored, and post_id is a fresh random UUID.
         */
        public WebDialog build()
        {
            Bundle values = new Bundle();
            values.putString("post_id", UUID.randomUUID().toString());
            return new WebDialog(values, m_listener);
        }
    }

    public static class RequestsDialogBuilder
    {
        private final Bundle m_parameters;
        private OnCompleteListener m_listener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            m_parameters = parameters;
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener)
        {
            m_listener = listener;
            return this;
        }

        public WebDialog build()
        {
            String requestId = UUID.randomUUID().toString();
            JSONArray recipients = new JSONArray();
            String to = m_parameters.getString("to");
            if (to != null && to.length() > 0)
            {
                for (String recipient : to.split(","))
                {
                    recipients.put(recipient.trim());
                }
            }
            Bundle values = new Bundle();
            values.putString("request", requestId);
            try
            {
                values.putString("response", new JSONObject().put("request", requestId).put("to", recipients).toString());
            }
            catch (JSONException e)
            {
                throw new FacebookException(e.getMessage());
            }
            return new WebDialog(values, m_listener);
        }
    }
}
