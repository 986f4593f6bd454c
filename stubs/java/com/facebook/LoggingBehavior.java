// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here).
package com.facebook;

public enum LoggingBehavior
{
    INCLUDE_ACCESS_TOKENS
}
