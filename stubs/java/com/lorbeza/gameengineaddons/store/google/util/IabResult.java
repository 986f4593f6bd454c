// Stand-in for the in-app billing helper that talks to the Play billing service (not rebuilt):
// the outcome of a billing operation; response 0 is success.
package com.lorbeza.gameengineaddons.store.google.util;

public class IabResult
{
    private final int m_response;
    private final String m_message;

    /**
     * The message is kept as given, and the real class appends the response's description.
     */
    public IabResult(int response, String message)
    {
        m_response = response;
        m_message = message;
    }

    public boolean isSuccess()
    {
        return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + m_message + " (response: " + m_response + ")";
    }
}
