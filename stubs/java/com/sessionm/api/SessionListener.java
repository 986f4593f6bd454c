// Stand-in for the SessionM rewards SDK: the app's session listener.
package com.sessionm.api;

public interface SessionListener
{
    void onSessionStateChanged(SessionM session, SessionM.State state);
    void onSessionFailed(SessionM session, int errorCode);
    void onUserUpdated(SessionM session, User user);
}
