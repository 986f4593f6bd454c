// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): a Graph request, answered from the session
// and the request itself: "me" or a user id gives its id, "me/friends" no friends,
// "me/permissions" the session's permissions, a POST a new post id; a closed session an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
    public interface Callback
    {
        void onCompleted(Response response);
    }

    private static int s_nextPostId;

    private final Session m_session;
    private final String m_graphPath;
    private final HttpMethod m_method;
    private Callback m_callback;

    /**
     * The parameters are ignored in this stub, unlike the SDK, which sends them with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod)
    {
        this(session, graphPath, parameters, httpMethod, null);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
    {
        m_session = session;
        m_graphPath = graphPath;
        m_method = httpMethod != null ? httpMethod : HttpMethod.GET;
        m_callback = callback;
    }

    public void setCallback(Callback callback)
    {
        m_callback = callback;
    }

    public RequestAsyncTask executeAsync()
    {
        return new RequestAsyncTask(this).execute();
    }

    void complete()
    {
        Response response;
        try
        {
            response = new Response(new GraphObject(answer()), null);
        }
        catch (Exception e)
        {
            response = new Response(null, new FacebookRequestError(400, 190, "OAuthException", e.getMessage()));
        }
        if (m_callback != null)
        {
            m_callback.onCompleted(response);
        }
    }

    private JSONObject answer() throws JSONException
    {
        if (m_session == null || !m_session.isOpened())
        {
            throw new FacebookException("An active access token must be used to query information.");
        }
        if (m_method == HttpMethod.POST)
        {
            return new JSONObject().put("id", m_session.getUserId() + "_" + (++s_nextPostId));
        }
        if (m_graphPath.equals("me/friends"))
        {
            return new JSONObject().put("data", new JSONArray());
        }
        if (m_graphPath.equals("me/permissions"))
        {
            JSONArray data = new JSONArray();
            for (String permission : m_session.getPermissions())
            {
                data.put(new JSONObject().put("permission", permission).put("status", "granted"));
            }
            return new JSONObject().put("data", data);
        }
        return new JSONObject().put("id", m_graphPath.equals("me") ? m_session.getUserId() : m_graphPath);
    }
}
