/*
 * Drives the SessionM SDK singleton for native game code and mirrors two user figures, the
 * unclaimed achievement count and value. init registers one SessionMListener for both session and
 * activity events on the UI thread and then sets m_initialized; most calls, including the listener
 * callbacks, do nothing until then and again after reset. Requests such as logging actions or
 * presenting the portal are queued to the UI thread, and changes come back through the listener
 * and leave through the native methods.
 */
package com.lorbeza.freemium.sessionm;

import android.app.Activity;

import com.lorbeza.gameengine.Application;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

public class SessionMManager
{    
    protected final Activity m_activity;    
    protected final SessionMListener m_listener;
    
    //cached accessors
    protected int m_previousUnclaimedAchievementCount;
    protected int m_previousUnclaimedAchievementValue;
    protected boolean m_serviceAvailable;	// we consider the service available by default
    
    /**
     * Set only at the end of init's runnable and cleared by reset; it gates the other SDK calls
     * and callbacks here, but not onSessionFailed.
     */
    protected boolean m_initialized;

    
    //--------------------------------------------------------------------------
    
    public SessionMManager(Activity activity)
    {
        Application.trace( "Creating SessionMManager");
        
        m_activity = activity;            
        m_listener = new SessionMListener(this);        
        m_previousUnclaimedAchievementCount = 0;
        m_previousUnclaimedAchievementValue = 0;
        m_initialized = false;
        m_serviceAvailable = true;
        

    }
    
    /**
     * Only clears the flag; the SDK listeners and the mirrored figures stay as they were until
     * init runs again.
     */
    public void reset()
    {
        Application.trace("Resetting SessionM");
        m_initialized=false;

    }
    
    //--------------------------------------------------------------------------
    public void init()
    {
        Application.trace("Initializing SessionM");
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Each init assumes availability again, undoing an earlier onSessionFailed.
            	m_serviceAvailable = true;
				
				final SessionM sessionM = SessionM.getInstance();
				sessionM.onActivityStart(m_activity);
				sessionM.onActivityResume(m_activity);
				sessionM.setActivityListener(m_listener);
				sessionM.setSessionListener(m_listener);
				// With autopresent off, the SDK shows its screens only through the presentActivity
				// calls in this class.
				sessionM.setAutopresentMode(false);
				
                // Both figures are seeded from the user, so only later changes reach native code.
                m_previousUnclaimedAchievementCount = sessionM.getUser().getUnclaimedAchievementCount();
                m_previousUnclaimedAchievementValue = sessionM.getUser().getUnclaimedAchievementValue();
                
                // Because m_initialized becomes true only inside this runnable, calls made right
                // after init() on another thread can still be skipped.
                m_initialized=true;
            }
        });
    }
    
    public void logAction(final String actionName, final boolean showDialog)
    {
        // Before init has run, the action is dropped rather than queued.
        if ( m_initialized )
        {
            Application.trace("Loggin SessionM action: %s", actionName);
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SessionM.getInstance().logAction(actionName);

                    // With showDialog, the achievement screen is presented right after logging the
                    // action, in the same runnable.
                    if ( showDialog )
                    {
                        SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
                    }
                }
            });
        }
    }
    
  //--------------------------------------------------------------------------
    
    public void openPortal()
    {
        if ( m_initialized )
        {
            Application.trace("Opening SessionM portal");
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	SessionM.getInstance().presentActivity(SessionM.ActivityType.PORTAL);
                }
            });
        }
    }
    
    
    public void showAchievementDialog()
    {
        if ( m_initialized )
        {
            Application.trace("Opening SessionM portal");
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                { 
                	SessionM.getInstance().presentActivity(SessionM.ActivityType.ACHIEVEMENT);
                }
            });
        }
    }
    
    public void closeDialog()
    {
        if ( m_initialized )
        {
            Application.trace("Closing dialog");
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                { 
                	SessionM.getInstance().dismissActivity();
                }
            });
           
        }
    }
    
    /**
     * Returns the mirrored figure without querying the SDK: 0 before init, then the value seeded
     * by init and updated by onUserUpdated; the value getter below works the same way.
     */
    public int getUnclaimedAchievementCount()
    {    
        return m_previousUnclaimedAchievementCount;
    }
     
    public int getUnclaimedAchievementValue()
    {      
        return m_previousUnclaimedAchievementValue;
    }
    
    public boolean isServiceAvailable()
    {
    	return m_serviceAvailable;
    }
    
    /**
     * Pause and resume reach the SDK only after init; lifecycle changes before that are ignored.
     */
    public void onPause()
    {
        if ( m_initialized )
        {
            Application.trace("Pausing SessionMManager");
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                {           
                	SessionM.getInstance().onActivityPause(m_activity);
                }
            });
        }
    }
    
    public void onResume()
    {
        if ( m_initialized )
        {
            Application.trace("Resuming SessionMManager");
            Application.runInUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                	SessionM.getInstance().onActivityResume(m_activity);
                }
            });
        }
    }
    

    public boolean isConnected()
    {
        // Returns false before init without tracing; afterwards the SDK state decides.
        boolean isConnected = false;
        if ( m_initialized )
        {
        	final SessionM.State state = SessionM.getInstance().getSessionState();
            // Only a session started online counts as connected.
            if ( state == SessionM.State.STARTED_ONLINE )
            {                    
                isConnected = true;
            }
            else
            {
                isConnected = false;
            }
            Application.trace("SessionMManager.isConnected() == %s", isConnected?"true":"false");
        }
        return isConnected;
    }
    
    // --------------------------------------------------------------------
    
    public native void onPortalClosed();
    
    /**
     * These native methods are reached only through the callback methods below, each gated by
     * m_initialized.
     */
    public native void onPortalOpened();    
    
    public native void onUnclaimedAchievementCountUpdated(int count);
    
    public native void onUnclaimedAchievementValueUpdated(int count);
    
    
    // -------------------------------------------------------------------
    // CALLBACK METHODS
    // -------------------------------------------------------------------  
    public void closingPortal()
    {
    	// Portal events from the listener reach native code only once init has run.
    	if (m_initialized)
    		onPortalClosed();
    }
    
    public void openedPortal()
    {
    	if (m_initialized)
    		onPortalOpened();
    }
    
    
    public void onSessionFailed()
    {
    	// Not gated by m_initialized, so a failure reported before init or after reset still marks
    	// the service unavailable until the next init.
    	m_serviceAvailable = false;
    }
    
    public void onStateUpdated()
    {
	    if ( m_initialized )
	    {
		    Application.trace("onStateUpdated");
		    // A state change refetches the user and reuses onUserUpdated's change detection.
		    onUserUpdated(SessionM.getInstance().getUser());
		}
    }
    
    public void onUserUpdated(User activeUser)
    {
        if ( m_initialized )
        {
            Application.trace("onUserUpdated");
            final int newUnclaimedAchievementCount = activeUser.getUnclaimedAchievementCount();
            // Each figure is reported only when it differs from the mirrored one: with a stored
            // count of 2 and a new count of 3, the field becomes 3 and
            // onUnclaimedAchievementCountUpdated(3) is called, while an unchanged value sends
            // nothing.
            if(newUnclaimedAchievementCount != m_previousUnclaimedAchievementCount) 
            {                
                m_previousUnclaimedAchievementCount = newUnclaimedAchievementCount;
                onUnclaimedAchievementCountUpdated(newUnclaimedAchievementCount);
            }
            
            final int newUnclaimedAchievementValue = activeUser.getUnclaimedAchievementValue();  
            if(newUnclaimedAchievementValue != m_previousUnclaimedAchievementValue) 
            {
                m_previousUnclaimedAchievementValue = newUnclaimedAchievementValue;
                onUnclaimedAchievementValueUpdated(newUnclaimedAchievementValue);
            }         
        }
    }
}
