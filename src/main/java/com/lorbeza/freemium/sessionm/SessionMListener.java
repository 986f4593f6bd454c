/*
 * Adapts SessionM session and activity callbacks to SessionMManager: presentation and dismissal
 * become openedPortal and closingPortal, user and state changes both lead to the
 * unclaimed-achievement check, and a session failure marks the service unavailable.
 */
package com.lorbeza.freemium.sessionm;

import android.widget.FrameLayout;

import com.lorbeza.gameengine.Application;
import com.sessionm.api.AchievementData;
import com.sessionm.api.ActivityListener;
import com.sessionm.api.SessionListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

import java.util.Map;

public class SessionMListener implements SessionListener, ActivityListener
{
    protected SessionMManager m_manager;
    
    //--------------------------------------------------------------------------

    public SessionMListener(SessionMManager callback)
    {
        m_manager = callback;
    }

	@Override
	public void onDismissed(SessionM sessionInstance) 
	{
		m_manager.closingPortal();
	}

	@Override
	public void onPresented(SessionM sessionInstance)
	{
		m_manager.openedPortal();
	}
	
	@Override
	public FrameLayout viewGroupForActivity(SessionM sessionInstance)
	{
		// Returning null supplies no FrameLayout of its own for the SDK's views.
		return null;
	}
	
    @Override  
    public boolean shouldPresentAchievement(SessionM sessionInstance, AchievementData achievement)
	{
    	// Declines every achievement the SDK offers to present; achievements appear only through
    	// explicit presentActivity calls in SessionMManager.
    	return false;
	}
    
	@Override
	public void onUserAction(SessionM sessionInstance, ActivityListener.UserAction userAction, Map<String, String> action)
	{
	}
	
	@Override
	public void onUserUpdated(SessionM sessionInstance, User activeUser)
	{
		m_manager.onUserUpdated(activeUser);
	}

	@Override
	public void onSessionFailed(SessionM sessionInstance, int errorCode)
	{
		// The error code is only traced; the manager is told just that the session failed.
		Application.trace(" + SessionM conenction issue. Error code: %d", errorCode);
		m_manager.onSessionFailed();
	}

	@Override
	public void onSessionStateChanged(SessionM sessionInstance, SessionM.State sessionState)
	{
		m_manager.onStateUpdated();
	}
	
}
