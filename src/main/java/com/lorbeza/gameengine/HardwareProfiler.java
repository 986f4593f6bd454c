/*
 * Reads device facts for callers: the secure Android id, the model name, the SDK level and release
 * string, and a coarse network type. Only the Context is kept; every getter reads the system again
 * on each call.
 */
package com.lorbeza.gameengine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/*
 * Gathers basic device information: id, model, OS version and network type.
 */
public class HardwareProfiler
{
    //////////////////////////////////////////////////////////////////////////////////////
    // Constants
    /**
     * Type ids given to the deprecated ConnectivityManager.getNetworkInfo(int).
     */
    private static final int    NETWORK_ID_MOBILE = ConnectivityManager.TYPE_MOBILE;
    private static final int    NETWORK_ID_WIFI   = ConnectivityManager.TYPE_WIFI;

    //////////////////////////////////////////////////////////////////////////////////////
    // Attributes
    private final Context       m_context;

    //////////////////////////////////////////////////////////////////////////////////////
    // Creation
    public HardwareProfiler(Context context)
    {
        Application.trace("Initializing HardwareProfiler");

        // A null Context is rejected here so every getter can use m_context without checks.
        if(context == null)
        {
            throw (new NullPointerException());
        }

        m_context = context;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Aquisition functions
    //
    public final String getDeviceId()
    {
        // Returns whatever Settings.Secure holds for ANDROID_ID, which can be null.
        return (Settings.Secure.getString(m_context.getContentResolver(), 
                                          Settings.Secure.ANDROID_ID)); 
    }

    public final String getDeviceModel()
    {
        return (android.os.Build.MODEL);
    }

    public final int getVersionCode()
    {
        // The API level as an integer, whereas getVersionTag gives the release string.
        return (android.os.Build.VERSION.SDK_INT);
    }

    public final String getVersionTag()
    {
        return(android.os.Build.VERSION.RELEASE);
    }

    public final String getNetworkType()
    {
        ConnectivityManager conMan = 
            (ConnectivityManager)m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WIFI is checked first, so when both report CONNECTED the result is WIFI; a missing
        // service or no connected network yields NONE.
        if(conMan != null)
        {
            // Check WIFI
            if(   conMan.getNetworkInfo(NETWORK_ID_WIFI) != null
               && conMan.getNetworkInfo(NETWORK_ID_WIFI).getState() == NetworkInfo.State.CONNECTED)
            {
                return ("WIFI");
            }
            // Check Mobile
            else if(   conMan.getNetworkInfo(NETWORK_ID_MOBILE) != null
                    && conMan.getNetworkInfo(NETWORK_ID_MOBILE).getState() == NetworkInfo.State.CONNECTED)
            {
                return ("MOBILE");
            }
        }

        return ("NONE");        
    }
}
