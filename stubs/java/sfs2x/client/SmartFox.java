// Stand-in for the SmartFoxServer 2X client and its server (the client is not served, a game's
// server is not rebuilt): one in-process client whose server accepts every connection, answers a
// login with the user, the zone and the params as "data", and echoes extension requests.
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class SmartFox
{
    public class SocketEngine
    {
        public void disconnect(String reason)
        {
            m_connected = false;
            Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("reason", reason);
            dispatch(new BaseEvent("connectionLost", arguments));
        }
    }

    private final boolean m_debug;
    private final Map<String, List<IEventListener>> m_listeners = new HashMap<String, List<IEventListener>>();
    private final SocketEngine m_socketEngine = new SocketEngine();
    private volatile boolean m_connected;

    public SmartFox(boolean debug)
    {
        m_debug = debug;
    }

    public synchronized void addEventListener(String type, IEventListener listener)
    {
        if (!m_listeners.containsKey(type))
        {
            m_listeners.put(type, new ArrayList<IEventListener>());
        }
        m_listeners.get(type).add(listener);
    }

    public synchronized void removeAllEventListeners()
    {
        m_listeners.clear();
    }

    /**
     * Host and port are ignored and no socket is opened, unlike the real client, which connects
     * over the network; here the connection is always marked successful and its event reaches
     * listeners before connect returns.
     */
    public void connect(String host, int port)
    {
        m_connected = true;
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("success", true);
        dispatch(new BaseEvent("connection", arguments));
    }

    public boolean isConnected()
    {
        return m_connected;
    }

    public SocketEngine getSocketEngine()
    {
        return m_socketEngine;
    }

    public void send(Object request)
    {
        if (!m_connected)
        {
            return;
        }
        Map<String, Object> arguments = new HashMap<String, Object>();
        if (request instanceof LoginRequest)
        {
            // The password field is never read, so a login here succeeds whatever password is
            // given.
            LoginRequest login = (LoginRequest)request;
            arguments.put("user", login.userName);
            arguments.put("zone", login.zoneName);
            arguments.put("data", login.params != null ? login.params : new SFSObject());
            dispatch(new BaseEvent("login", arguments));
        }
        else if (request instanceof ExtensionRequest)
        {
            ExtensionRequest extension = (ExtensionRequest)request;
            arguments.put("cmd", extension.extCmd);
            arguments.put("params", extension.params);
            dispatch(new BaseEvent("extensionResponse", arguments));
        }
    }

    private void dispatch(BaseEvent event)
    {
        List<IEventListener> listeners;
        synchronized (this)
        {
            listeners = m_listeners.get(event.getType());
            listeners = listeners != null ? new ArrayList<IEventListener>(listeners) : new ArrayList<IEventListener>();
        }
        if (m_debug)
        {
            System.out.println("SmartFox event: " + event);
        }
        for (IEventListener listener : listeners)
        {
            try
            {
                listener.dispatch(event);
            }
            catch (SFSException e)
            {
                System.out.println("SmartFox listener failed: " + e);
            }
        }
    }
}
