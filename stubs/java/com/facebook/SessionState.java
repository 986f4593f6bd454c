// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here).
package com.facebook;

/**
 * Lacks CREATED_TOKEN_LOADED and isOpened/isClosed, which the SDK's enum has.
 */
public enum SessionState
{
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
