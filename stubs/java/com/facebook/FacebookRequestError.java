// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): a Graph error.
package com.facebook;

public class FacebookRequestError
{
    private final int m_errorCode;
    private final int m_requestStatusCode;
    private final String m_errorType;
    private final String m_errorMessage;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage)
    {
        m_requestStatusCode = requestStatusCode;
        m_errorCode = errorCode;
        m_errorType = errorType;
        m_errorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public int getRequestStatusCode()
    {
        return m_requestStatusCode;
    }

    public String getErrorType()
    {
        return m_errorType;
    }

    public String getErrorMessage()
    {
        return m_errorMessage;
    }
}
