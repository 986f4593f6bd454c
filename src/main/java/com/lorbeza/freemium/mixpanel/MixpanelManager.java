/*
 * Builds and sends Mixpanel analytics for the game. startSession obtains the API instance for a
 * token, and closeSession flushes and drops it, also when finalize runs. Events are built one at a
 * time: beginEvent creates the current MixpanelEvent, the addEventParam overloads add values to it
 * or, when permanent, register them as super properties, and commitEvent tracks and clears it. In
 * debug builds, asserts check that beginEvent and commitEvent alternate.
 */
package com.lorbeza.freemium.mixpanel;

import android.app.Activity;

import com.lorbeza.gameengine.Application;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager
{
    private MixpanelAPI m_mixpanelApi;
    private final Activity m_activity;
    private MixpanelEvent m_currentEvent;

    //------------------------------------------------------------------------
    
    public MixpanelManager(Activity activity)
    {
        Application.trace("MixpanelManager.<init>()");
        // Rejecting a null activity up front keeps the final field non-null for every later
        // startSession.
        if (activity == null)
        {
            throw new NullPointerException();
        }
        m_activity = activity;
        m_currentEvent = null;
    }
    
    //------------------------------------------------------------------------

    @Override
    protected void finalize()
    {
        // Flushes queued events when the manager is collected; any Throwable, including one from
        // super.finalize, is swallowed.
        try
        {
            closeSession();
            super.finalize();
        }
        catch (Throwable throwable)
        {
        }
    }

    //------------------------------------------------------------------------

    public void startSession(String appToken)
    {
        Application.trace("MixpanelManager.startSession()");
        m_mixpanelApi = MixpanelAPI.getInstance(m_activity, appToken);
    }

    public void closeSession()
    {
        Application.trace("MixpanelManager.closeSession()");
        // The null check lets closeSession run twice, or before startSession, without touching the
        // API; tracking afterwards needs a new startSession.
        if (m_mixpanelApi != null)
        {
            m_mixpanelApi.flush();
            m_mixpanelApi = null;
        }
    }

    public void beginEvent(String eventName)
    {
        Application.trace("Beginning a new event : %s", eventName);
        
        if (Application.isDebug())
        {
            // Only debug builds check that the previous event was committed; otherwise a pending
            // event is replaced and its params are lost.
            Assert.assertNull("An event is already being formed", m_currentEvent);
        }
        
        m_currentEvent = new MixpanelEvent(eventName);
    }

    public void commitEvent()
    {
        if (Application.isDebug())
        {
            Assert.assertNotNull("No event is being formed. Call beginEvent first", m_currentEvent);
        }

        // Needs an earlier beginEvent and startSession, since both m_currentEvent and
        // m_mixpanelApi are dereferenced; clearing m_currentEvent afterwards lets the next
        // beginEvent pass its assert.
        Application.trace("Committing event %s: %s", m_currentEvent.getName(), m_currentEvent.getParams().toString());
        
        m_mixpanelApi.track(m_currentEvent.getName(), m_currentEvent.getParams());
        m_currentEvent = null;        
    }

    /**
     * Each overload boxes its value and funnels into addEventParamObject, so every type shares one
     * path.
     */
    public void addEventParam(boolean permanent, String paramName, int param)
    {
        addEventParamObject(permanent, paramName, param);    
    }

    public void addEventParam(boolean permanent, String paramName, long param)
    {
        addEventParamObject(permanent, paramName, param);    
    }

    public void addEventParam(boolean permanent, String paramName, float param)
    {
        addEventParamObject(permanent, paramName, param);    
    }
    
    public void addEventParam(boolean permanent, String paramName, double param)
    {
        addEventParamObject(permanent, paramName, param);    
    }

    public void addEventParam(boolean permanent, String paramName, String param)
    {
        addEventParamObject(permanent, paramName, param);
    }

    public void addEventParam(boolean permanent, String paramName, boolean param)
    {
        addEventParamObject(permanent, paramName, param);    
    }

    private void addEventParamObject(boolean permanent, String paramName, Object param)
    {
        // If the property has to be associated to the user (not relative to the event)
        // save it permanently with SuperProperties
        if (permanent)
        {
            // Permanent params go into a fresh single-entry JSONObject registered as super
            // properties, which Mixpanel attaches to later events; they never touch
            // m_currentEvent, so they work with no event being formed.
            JSONObject superProperties = new JSONObject();
            try
            {
                superProperties.put(paramName, param);
            }
            catch (JSONException e)
            {
                Application.trace(e.toString());
            }
            // param may be null, as a String overload can pass; JSONObject.put then adds nothing.
            Application.trace("Added permanent param %s: %s", paramName, String.valueOf(param));
            
            m_mixpanelApi.registerSuperProperties(superProperties);
        }
        else
        {
            if (Application.isDebug())
            {
                Assert.assertNotNull("No event is being formed. Call beginEvent first", m_currentEvent);
            }
            // Non-permanent params need an event from beginEvent and end up in the JSON sent by
            // commitEvent.
            m_currentEvent.addParam(paramName, param);
        }
    }
    
    public void overrideUserId(String userId)
    {
        Application.trace("MixpanelManager.overrideUserId(%s)", userId);
        
        // Replaces the distinct ID that Mixpanel uses for this user.
        m_mixpanelApi.identify(userId);
    }
}
