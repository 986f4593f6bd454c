// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): a Graph answer.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, but an interface made through GraphObject.Factory in the SDK.
 */
public class GraphObject
{
    private final JSONObject m_json;

    public GraphObject(JSONObject json)
    {
        m_json = json;
    }

    public JSONObject getInnerJSONObject()
    {
        return m_json;
    }
}
