/*
 * Holds one analytics event being built: a fixed name plus a JSON object of parameters that
 * addParam fills and MixpanelManager later sends with the name.
 */
package com.lorbeza.freemium.mixpanel;

import com.lorbeza.gameengine.Application;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelEvent
{

    private final String m_name;
    private JSONObject m_params;
    
    //------------------------------------------------------------------------

    public MixpanelEvent(String name)
    {
        m_name = name;
        m_params = new JSONObject();
    }
    
    //------------------------------------------------------------------------

    public String getName()
    {
        return m_name;
    }
    
    public JSONObject getParams()
    {
        return m_params;
    }

    public void addParam(String name, Object value)
    {
        // A JSONException from put is traced and dropped, so that parameter is simply missing from
        // the event.
        try 
        {
            m_params.put(name, value);
        } 
        catch (JSONException e)
        {
            Application.trace(e.toString());
        }
    }
}
