// Stand-in for the SmartFoxServer 2X client and its server (not served, not rebuilt): a map of
// named values whose toString shows its content.
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements ISFSObject
{
    private final Map<String, Object> m_data = new LinkedHashMap<String, Object>();

    public void putUtfString(String key, String value)
    {
        m_data.put(key, value);
    }

    @Override
    public String toString()
    {
        return m_data.toString();
    }
}
