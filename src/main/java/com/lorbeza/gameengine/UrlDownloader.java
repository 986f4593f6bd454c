/*
 * Downloads a URL on a background thread, passes the bytes to a subclass through onDataReceived,
 * and calls onCompletion as the thread ends. A subclass calls startThread to begin; threadProc
 * applies m_timeout to the connect and to every read, and reads in 512-byte chunks until end of
 * stream, a failed read, or cancel setting m_abort. The outcome is left in m_state, which getState
 * reports only after the thread has ended; while it is alive getState gives STATE_RUNNING.
 */
package com.lorbeza.gameengine;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

///////////////////////////////////////////////////////////////////////////////
public abstract class UrlDownloader
{
    //////////////////////////////////////////////////////////////////////////
    // states
    public static final int STATE_RUNNING   = 0;
    public static final int STATE_DONE      = 1;
    public static final int STATE_CANCELLED = 2;
    public static final int STATE_TIMEDOUT  = 3;
    public static final int STATE_ERROR     = 4;

    //////////////////////////////////////////////////////////////////////////
    // attributes
    private String           m_url;
    /**
     * Milliseconds, used for the connect timeout, the connection's read timeout and each Future
     * wait; 0 leaves the Future wait unbounded.
     */
    private int              m_timeout;
    private volatile int     m_state;
    /**
     * Set by cancel on another thread and checked between chunks; volatile so the loop sees it.
     */
    private volatile boolean m_abort;
    /**
     * getState and cancel dereference this, so they require startThread to have run.
     */
    private Thread           m_thread;

    //////////////////////////////////////////////////////////////////////////
    // construction
    public UrlDownloader(final String url, final int timeout) throws Exception
    {
        // initialize fields
        m_url     = url;
        m_timeout = timeout;
    }

    //////////////////////////////////////////////////////////////////////////
    // thread management
    protected final void startThread()
    {
        // create download thread
        m_thread = new Thread(new Runnable() {
            public void run()
            {
                threadProc();
            }
        });

        m_thread.setName(String.format("Url Download Thread: %s",m_url));
        m_thread.start();
    }

    //////////////////////////////////////////////////////////////////////////
    // actions
    public final void cancel() throws Exception
    {
        // mark abort
        m_abort = true;

        // wait for thread to stop
        m_thread.join();
    }

    //////////////////////////////////////////////////////////////////////////
    // information
    public abstract int getDataSize();
    public abstract byte[] getData();

    /**
     * m_state is written before the thread ends, so a caller that sees the thread dead also sees
     * its final state.
     */
    public final int getState()
    {
        // check if thread is still running
        return (m_thread.isAlive() ? STATE_RUNNING : m_state);
    }

    //////////////////////////////////////////////////////////////////////////
    // virtual methods
    protected abstract void onDataReceived(final byte[] data, final int length) throws Exception;
    protected abstract void onCompletion() throws Exception; 

    //////////////////////////////////////////////////////////////////////////
    // background download
    protected final void threadProc()
    {
        URLConnection connection = null;
        ExecutorService executor = null;

        // STATE_ERROR stays the state unless a later step replaces it, so any exception before the
        // loop ends leaves ERROR.
        try
        {
            // attempt to connect
            m_state = STATE_ERROR;

            // create URL object
            URL url = new URL(m_url);

            // connect; throw timeout if necessary
            connection = url.openConnection();
            connection.setConnectTimeout(m_timeout);
            connection.setReadTimeout(m_timeout);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            try
            {
                connection.connect();
            }
            catch(SocketTimeoutException e)
            {
                // Only a timeout during connect gives TIMEDOUT here; other connect failures reach
                // the outer catch as ERROR. The finally block still runs after this return.
                m_state = STATE_TIMEDOUT;
                return;
            }

            // grab stream
            InputStream strm   = connection.getInputStream();
            // Each read runs on a helper thread so that it can be bounded by m_timeout. The
            // executor is shut down when the download ends.
            executor = Executors.newSingleThreadExecutor();
            // One ReadCallable is reused, so each read overwrites the same buffer; onDataReceived
            // runs before the next submit and must copy what it keeps.
            ReadCallable    readTask = new ReadCallable(strm);

            // download
            while(m_abort == false)
            {
                // read
                int length;

                try
                {
                    Future<Integer> future = executor.submit(readTask);
                    // Example: m_timeout 5000 gives each read 5 s. If get throws for any reason,
                    // including an exception from the read itself, the stream is closed and the
                    // state becomes TIMEDOUT.
                    if (m_timeout != 0)
                        length = future.get(m_timeout, TimeUnit.MILLISECONDS);
                    else
                        length = future.get();
                }
                catch(Exception e)
                {
                    strm.close();
                    m_state = STATE_TIMEDOUT;
                    return;
                }

                // check EOF
                if(length == -1)
                {
                    strm.close();
                    m_state = STATE_DONE;
                    return;
                }

                // notify data reception
                onDataReceived(readTask.buffer, length);
            }

            // cancelled !
            strm.close();
            // Reached only when m_abort is seen between reads; a read already pending finishes or
            // times out first, so cancel's join can wait up to m_timeout.
            m_state = STATE_CANCELLED;
        }
        catch(Exception e)
        {
            m_state = STATE_ERROR;
        }
        finally
        {
            // notify completion
            try
            {
                // Runs on the download thread for every outcome, early returns included, after
                // m_state holds its final value; getState still returns STATE_RUNNING from here
                // because the thread is alive. Its exceptions are dropped.
                onCompletion();
            }
            catch(Exception e)
            {
                // do nothing here.
            }

            if (executor != null)
            {
                // shutdownNow interrupts the helper thread if a read is still pending after a
                // timeout or cancel.
                executor.shutdownNow();
            }

            // close connection
            if (connection != null)
            {
                // Only HTTP connections are disconnected explicitly; other kinds are left as they
                // are.
                if      (connection instanceof HttpURLConnection)
                {
                    HttpURLConnection httpConnection = (HttpURLConnection)connection;
                    httpConnection.disconnect();
                }
            }
        }
    }
}
