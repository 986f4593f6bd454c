// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here): a session opened through the SDK's login
// screen, started for a result as the SDK does (no real screen here); the result that comes back
// through the activity opens it, grants permissions, or ends in a cancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session
{
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback
    {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest
    {
        final Activity m_activity;
        final List<String> m_permissions;
        int m_requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

        public NewPermissionsRequest(Activity activity, List<String> permissions)
        {
            m_activity = activity;
            m_permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode)
        {
            m_requestCode = requestCode;
            return this;
        }
    }

    private static Session s_activeSession;
    private static int s_nextUserId = 100000;

    private final StatusCallback m_callback;
    private SessionState m_state = SessionState.CREATED;
    private String m_accessToken;
    private String m_userId;
    private final List<String> m_permissions = new ArrayList<String>();
    private List<String> m_pendingPermissions;

    private Session(StatusCallback callback)
    {
        m_callback = callback;
    }

    public static Session getActiveSession()
    {
        return s_activeSession;
    }

    /**
     * allowLoginUI is ignored here, and the login screen is always started. The public SDK starts
     * no login screen when given false with no cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
    {
        s_activeSession = new Session(callback);
        s_activeSession.setState(SessionState.OPENING, null);
        s_activeSession.startLoginScreen(activity, permissions, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        return s_activeSession;
    }

    public void requestNewReadPermissions(NewPermissionsRequest request)
    {
        startLoginScreen(request.m_activity, request.m_permissions, request.m_requestCode);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request)
    {
        startLoginScreen(request.m_activity, request.m_permissions, request.m_requestCode);
    }

    private void startLoginScreen(Activity activity, List<String> permissions, int requestCode)
    {
        m_pendingPermissions = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("permissions", permissions.toString()), requestCode);
    }

    /**
     * requestCode is not checked here, and every pending permission is granted on RESULT_OK. The
     * public SDK ignores results for another request code and takes the granted permissions from
     * the login answer.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        if (m_pendingPermissions == null)
        {
            return false;
        }
        List<String> permissions = m_pendingPermissions;
        m_pendingPermissions = null;
        boolean login = m_state == SessionState.OPENING;

        if (resultCode == Activity.RESULT_OK)
        {
            if (login)
            {
                m_userId = String.valueOf(++s_nextUserId);
            }
            m_accessToken = UUID.randomUUID().toString();
            for (String permission : permissions)
            {
                if (!m_permissions.contains(permission))
                {
                    m_permissions.add(permission);
                }
            }
            setState(login ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
        }
        else
        {
            FacebookOperationCanceledException canceled = new FacebookOperationCanceledException("User canceled log in.");
            setState(login ? SessionState.CLOSED_LOGIN_FAILED : m_state, canceled);
        }
        return true;
    }

    private void setState(SessionState state, Exception exception)
    {
        m_state = state;
        if (m_callback != null)
        {
            m_callback.call(this, state, exception);
        }
    }

    public boolean isOpened()
    {
        return m_state == SessionState.OPENED || m_state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public SessionState getState()
    {
        return m_state;
    }

    public String getAccessToken()
    {
        return m_accessToken;
    }

    public List<String> getPermissions()
    {
        return Collections.unmodifiableList(new ArrayList<String>(m_permissions));
    }

    String getUserId()
    {
        return m_userId;
    }

    public void closeAndClearTokenInformation()
    {
        m_accessToken = null;
        m_permissions.clear();
        setState(SessionState.CLOSED, null);
    }

    @Override
    public String toString()
    {
        return "{Session state:" + m_state + ", token:" + m_accessToken + ", permissions:" + m_permissions + "}";
    }
}
