// Small working replacement for the Mixpanel Android client (not served by the registry here; its
// analytics server can't be reached): events are queued with their properties, the super
// properties, the token, the distinct id and the time; flush() logs the batch as JSON under the
// tag "MixpanelAPI" in place of sending it, and empties the queue.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAPI
{
    private static final String LOGTAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> s_instances = new HashMap<String, MixpanelAPI>();

    private final String m_token;
    private final JSONObject m_superProperties = new JSONObject();
    private String m_distinctId = UUID.randomUUID().toString();
    private JSONArray m_queue = new JSONArray();

    private MixpanelAPI(String token)
    {
        m_token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token)
    {
        MixpanelAPI instance = s_instances.get(token);
        if (instance == null)
        {
            instance = new MixpanelAPI(token);
            s_instances.put(token, instance);
        }
        return instance;
    }

    public synchronized void track(String eventName, JSONObject properties)
    {
        try
        {
            JSONObject merged = new JSONObject();
            copy(m_superProperties, merged);
            if (properties != null)
            {
                copy(properties, merged);
            }
            merged.put("token", m_token);
            merged.put("distinct_id", m_distinctId);
            merged.put("time", System.currentTimeMillis() / 1000);
            m_queue.put(new JSONObject().put("event", eventName).put("properties", merged));
        }
        catch (JSONException e)
        {
            Log.e(LOGTAG, "Cannot track " + eventName, e);
        }
    }

    public synchronized void registerSuperProperties(JSONObject superProperties)
    {
        try
        {
            copy(superProperties, m_superProperties);
        }
        catch (JSONException e)
        {
            Log.e(LOGTAG, "Cannot register super properties", e);
        }
    }

    public synchronized void identify(String distinctId)
    {
        m_distinctId = distinctId;
    }

    public synchronized void flush()
    {
        Log.i(LOGTAG, m_queue.toString());
        m_queue = new JSONArray();
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException
    {
        for (Iterator<String> keys = from.keys(); keys.hasNext();)
        {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
