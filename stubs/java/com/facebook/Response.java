// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): a Graph answer, or its error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response
{
    private final GraphObject m_graphObject;
    private final FacebookRequestError m_error;

    Response(GraphObject graphObject, FacebookRequestError error)
    {
        m_graphObject = graphObject;
        m_error = error;
    }

    public GraphObject getGraphObject()
    {
        return m_graphObject;
    }

    public FacebookRequestError getError()
    {
        return m_error;
    }
}
