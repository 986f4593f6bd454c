// Stand-in for the Urban Airship push client library: keeps the application and its options.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship
{
    private static UAirship s_shared;

    private final Application m_application;
    private final AirshipConfigOptions m_options;

    private UAirship(Application application, AirshipConfigOptions options)
    {
        m_application = application;
        m_options = options;
    }

    public static void takeOff(Application application, AirshipConfigOptions options)
    {
        // Each call replaces the instance, whereas the library ignores take-offs after the first.
        s_shared = new UAirship(application, options);
    }

    public static UAirship shared()
    {
        return s_shared;
    }

    public Context getApplicationContext()
    {
        return m_application;
    }

    public AirshipConfigOptions getAirshipConfigOptions()
    {
        return m_options;
    }
}
