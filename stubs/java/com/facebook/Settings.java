// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here).
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class Settings
{
    private static final Set<LoggingBehavior> s_loggingBehaviors = new HashSet<LoggingBehavior>();

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior)
    {
        s_loggingBehaviors.add(behavior);
    }
}
