// Stand-in for the SmartFoxServer 2X client and its server (not served, not rebuilt).
package com.smartfoxserver.v2.entities.data;

public interface ISFSObject
{
    void putUtfString(String key, String value);
}
