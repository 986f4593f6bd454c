// Stand-in for the SessionM rewards SDK (a rewards/ad service, not rebuilt): a session that starts
// with the activity and is online a moment later, logged actions earning achievements, and a portal
// that opens and closes.
package com.sessionm.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SessionM
{
    public enum State
    {
        STOPPED,
        STARTING,
        STARTED_ONLINE,
        STARTED_OFFLINE
    }

    public enum ActivityType
    {
        ACHIEVEMENT,
        PORTAL
    }

    private static final String TAG = "SessionM";
    static final int ACHIEVEMENT_POINTS = 10;
    private static SessionM s_instance;

    private State m_state = State.STOPPED;
    private final User m_user = new User();
    private SessionListener m_sessionListener;
    private ActivityListener m_activityListener;
    private boolean m_presented;

    public static synchronized SessionM getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new SessionM();
        }
        return s_instance;
    }

    public void onActivityStart(Activity activity)
    {
        // Starting while it reaches its server; online once the main thread runs again.
        m_state = State.STARTING;
        // The session always comes online here. The real SDK can end up STARTED_OFFLINE or report
        // onSessionFailed.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                m_state = State.STARTED_ONLINE;
                if (m_sessionListener != null)
                {
                    m_sessionListener.onSessionStateChanged(SessionM.this, m_state);
                }
            }
        });
    }

    public void onActivityResume(Activity activity)
    {
        Log.d(TAG, "onActivityResume " + activity);
    }

    public void onActivityPause(Activity activity)
    {
        Log.d(TAG, "onActivityPause " + activity);
    }

    public void setSessionListener(SessionListener listener)
    {
        m_sessionListener = listener;
    }

    public void setActivityListener(ActivityListener listener)
    {
        m_activityListener = listener;
    }

    public void setAutopresentMode(boolean autopresent)
    {
        Log.d(TAG, "setAutopresentMode " + autopresent);
    }

    public State getSessionState()
    {
        return m_state;
    }

    public User getUser()
    {
        return m_user;
    }

    public void logAction(String action)
    {
        // Every action earns one achievement worth 10 points, whatever the action.
        m_user.m_unclaimedCount++;
        m_user.m_unclaimedValue += ACHIEVEMENT_POINTS;
        if (m_sessionListener != null)
        {
            m_sessionListener.onUserUpdated(this, m_user);
        }
    }

    public boolean presentActivity(ActivityType type)
    {
        if (m_state != State.STARTED_ONLINE || m_activityListener == null)
        {
            return false;
        }
        m_presented = true;
        m_activityListener.onPresented(this);
        return true;
    }

    public void dismissActivity()
    {
        if (m_presented)
        {
            m_presented = false;
            m_activityListener.onDismissed(this);
        }
    }
}
