// Stand-in for the SmartFoxServer 2X client and its server (not served, not rebuilt): an event
// type with its arguments.
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent
{
    private final String m_type;
    private final Map<String, Object> m_arguments;

    public BaseEvent(String type, Map<String, Object> arguments)
    {
        m_type = type;
        m_arguments = arguments;
    }

    public String getType()
    {
        return m_type;
    }

    public Map<String, Object> getArguments()
    {
        return m_arguments;
    }

    @Override
    public String toString()
    {
        return m_type + " " + m_arguments;
    }
}
