/*
 * Wraps a SmartFox client and forwards its connection, login and extension events to native code,
 * tagged with _ownerParam. A private Looper thread, CommandThread, runs connect, disconnect and
 * client creation one at a time; the constructor busy-waits first for that thread's handler and
 * then for the first client, so every method can be used once it returns. login, send and
 * isConnected act directly on the caller's thread with the current client. A connectionLost event,
 * or disconnect while not connected, tells native code and queues reset, which replaces _client
 * with a new instance carrying the same handlers. clear stops the command thread, then disconnects
 * without notifying native code.
 */
package com.lorbeza.gameengine;

import android.os.Handler;
import android.os.Looper;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public class SFSClient
{

    //////////////////////////////////////////////////////////////////////////
    // SmartFoxServer management
    volatile SmartFox           _client = null;
    ConnectionMessageHandler    _connectionMessageHandler = new ConnectionMessageHandler();
    DisconnectionMessageHandler _disconnectionMessageHandler = new DisconnectionMessageHandler();
    LoginMessageHandler         _loginMessageHandler = new LoginMessageHandler();
    ExtensionMessageHandler     _extensionMessageHandler = new ExtensionMessageHandler();
    /**
     * Passed as the first argument of every native callback; clear sets it to 0.
     */
    long                        _ownerParam = 0;

    /**
     * Runs a Looper so runnables given to post execute in order on this thread; connect,
     * disconnect and every client creation in reset go through it.
     */
    class CommandThread extends Thread
    {
        Handler _handler;
        /**
         * Volatile, so the busy-wait in the constructor sees the write, and the handler with it.
         */
        volatile boolean _isReady = false;
        
        public void run()
        {
            Application.trace("Starting SFS command thread.");

            Looper.prepare();
            _handler = new Handler();
            
            _isReady = true;
            
            Looper.loop();
        }
        
        /**
         * Clears the ready flag, then stops the looper; it needs _handler, which the constructor's
         * wait guarantees exists.
         */
        public void quit()
        {
            _isReady = false;
            _handler.getLooper().quit();
        }
        
        public void post(Runnable r)
        {
            _handler.post(r);
        }
        
        public boolean isReady()
        {
            return _isReady;
        }
    }
    
    CommandThread _commandThread = null;
    
    //////////////////////////////////////////////////////////////////////////
    // constructor
    public SFSClient(long ownerParam)
    {
        // prefer IPv4 addresses
        System.setProperty("java.net.preferIPv6Addresses", "false");
        
        // create message pump
        _commandThread = new CommandThread();
        _commandThread.start();

        // wait for command thread to be ready
        while(!_commandThread.isReady())
        {
            // post would fail on a null handler, so the constructor spins here until run has
            // created it.
            Thread.yield();
        }
        
        // create SFS client instance.
        _ownerParam = ownerParam;
        // Queues client creation on the command thread, and waits for it so that login, send and
        // isConnected can be called right away.
        reset();
        // _client is written by the runnable queued in reset on the command thread; volatile lets
        // this loop see it.
        while(_client == null)
        {
            Thread.yield();
        }
    }


    // the destructor. Cleanup attributes here.
    public void clear()
    {
        // clear command thread
        _commandThread.quit();
        
        try
        {
            // Waits for the looper to return so no queued runnable is still touching _client
            // below; an interrupt ends the wait early.
            _commandThread.join();
        }
        catch(InterruptedException trashIt)
        {
        }
        
        // close the client's connection without telling native code
        _client.removeAllEventListeners();
        if(_client.isConnected())
        {
            _client.getSocketEngine().disconnect("manual");
        }

        // reset client
        _ownerParam = 0;

        Application.trace("SFS client instance cleared.");
    }

    //////////////////////////////////////////////////////////////////////////
    // My services
    public void connect(final String address, final int port)
    {
        // Queued behind any pending reset, so it connects the client that reset created.
        _commandThread.post(
                new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        Application.trace("Connecting to %s port %d.", address, port);
                        _client.connect(address, port);
                    }
                }
        );
    }

    public void disconnect()
    {
        _commandThread.post(
                new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        Application.trace("Disconnecting...");

                        // Checked on the command thread, after any earlier queued reset has
                        // replaced the client.
                        if(isConnected())
                        {
                            _client.getSocketEngine().disconnect("manual");
                        }
                        else
                        {
                            Application.trace("Already disconnected.");
                            // With no live connection no connectionLost event will come, so native
                            // code gets the same message and the same reset that
                            // DisconnectionMessageHandler performs.
                            onConnectionMessage(_ownerParam, "connectionLost");
                            reset();
                        }
                    }
                }
        );
    }

    /**
     * Sends on the caller's thread using whichever _client is current at that moment.
     */
    public void login(String userName, String password, String zone, ISFSObject payload)
    {
        // send login request
        Application.trace("Logging as '%s' in zone '%s'.", userName, zone);
        _client.send(new LoginRequest(userName, password, zone, payload));
    }

    public void send(String command, ISFSObject payload)
    {
        // payload must be non-null, since its toString is used in the trace before sending.
        Application.trace("Sending command '%s' with payload '%s'", command, payload.toString());
        _client.send(new ExtensionRequest(command, payload));
    }

    public boolean isConnected()
    {
        return _client.isConnected();
    }

    /**
     * Each call builds a fresh SmartFox on the command thread and registers four handlers for
     * seven event types; callers must not assume _client changes before the runnable has run.
     */
    private void reset()
    {
        _commandThread.post(
                new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        // reset client
                        _client = new SmartFox(Application.isDebug());
                        // The three connection events share one handler, which passes
                        // event.getType() through, so native code tells them apart by that string.
                        _client.addEventListener("connection", _connectionMessageHandler);
                        _client.addEventListener("connectionRetry", _connectionMessageHandler);
                        _client.addEventListener("connectionResume", _connectionMessageHandler);
                        // Only connectionLost goes to the handler that also recreates the client.
                        _client.addEventListener("connectionLost", _disconnectionMessageHandler);
                        _client.addEventListener("login", _loginMessageHandler);
                        _client.addEventListener("loginError", _loginMessageHandler);
                        _client.addEventListener("extensionResponse", _extensionMessageHandler);
                    }
                }
        );
    }
    
    //
    // Callbacks from Java to native world
    //        
    public native void onConnectionMessage(long ownerParam, String type);
    /**
     * data can be null when the login event lacks the expected argument.
     */
    public native void onLoginMessage(long ownerParam, String type, SFSObject data);
    public native void onExtensionMessage(long ownerParam, String command, SFSObject data);

    ///////////////////////////////////////////////////////////////////////////
    // SFS handler callbacks
    class ConnectionMessageHandler implements IEventListener
    {
        public void dispatch(BaseEvent event) throws SFSException
        {
            Application.trace("Got connection event: %s", event.toString());

            // notify connection event
            onConnectionMessage(_ownerParam, event.getType());
        }
    }

    class DisconnectionMessageHandler implements IEventListener
    {
        /**
         * Notifies native code first, then queues a new client; until that runnable runs, _client
         * still refers to the lost instance.
         */
        public void dispatch(BaseEvent event) throws SFSException
        {
            Application.trace("Got disconnection event: %s", event.toString());
            
            // notify disconnection event
            onConnectionMessage(_ownerParam, event.getType());
            
            // reset client
            reset();
        }
    }

    class LoginMessageHandler implements IEventListener
    {
        @SuppressWarnings("unchecked")
        public void dispatch(BaseEvent event) throws SFSException
        {
            // prepare data
            SFSObject resultObject = null;

            // The case-insensitive type picks the payload: for login the event's data argument,
            // for loginError a new object holding errorMessage under ERROR_MESSAGE. When that
            // argument is absent, native code receives null.
            if (event.getType().equalsIgnoreCase("login"))
            {
                if (event.getArguments().containsKey("data"))
                {
                    resultObject = (SFSObject)event.getArguments().get("data");
                }
            }
            else if (event.getType().equalsIgnoreCase("loginError"))
            {
                if (event.getArguments().containsKey("errorMessage"))
                {
                    resultObject = new SFSObject();
                    resultObject.putUtfString("ERROR_MESSAGE", (String)event.getArguments().get("errorMessage"));
                }
            }

            Application.trace("Got login event: %s with data %s", event.toString(),
                                resultObject != null ? resultObject.toString() : "(no data)");

            // notify login message
            onLoginMessage(_ownerParam, event.getType(), resultObject);
        }
    }
    
    class ExtensionMessageHandler implements IEventListener
    {
        @SuppressWarnings("unchecked")
        public void dispatch(BaseEvent event) throws SFSException
        {
            // prepare data
            String cmd = (String)event.getArguments().get("cmd");
            // The command name and params object are forwarded unchanged to native code with
            // _ownerParam.
            SFSObject resultObject = (SFSObject)event.getArguments().get("params");

            Application.trace("Got extension message: %s with command %s and data %s", 
                    event.toString(), cmd, resultObject.toString());

            // notify extension message
            onExtensionMessage(_ownerParam, cmd, resultObject);
        }
    }
}
