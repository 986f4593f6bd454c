// Stand-in for the Facebook SDK 3.x (a sign-in service that its SDK cannot reach from here).
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
