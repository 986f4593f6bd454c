/*
 * Collects a download into a growing in-memory array; the constructor starts the download thread
 * at once, and getData hands the array out only when the download ended with STATE_DONE.
 */
package com.lorbeza.gameengine;

import java.util.Arrays;

///////////////////////////////////////////////////////////////////////////////
public class UrlDownloaderMemory extends UrlDownloader
{
    //////////////////////////////////////////////////////////////////////////
    // attributes
    private volatile byte[] m_data;
    /**
     * Count of valid bytes; the array is usually longer, so readers pair getData with getDataSize.
     */
    private volatile int    m_size;

    //////////////////////////////////////////////////////////////////////////
    // construction
    public UrlDownloaderMemory(final String url, final int timeout) throws Exception
    {
        super(url, timeout);

        // start thread
        startThread();
    }

    //////////////////////////////////////////////////////////////////////////
    // information
    public int getDataSize()
    {
        return(m_size);
    }

    /**
     * An empty body still ends as STATE_DONE, but no chunk arrived, so this returns null.
     */
    public byte[] getData()
    {
        // check if data is requested after completion
        return (getState() == STATE_DONE ? m_data : null);
    }

    //////////////////////////////////////////////////////////////////////////
    // callback
    @Override
    protected void onDataReceived(final byte[] buffer, final int length) throws Exception
    {
        // allocate storage if necessary
        if(m_data == null)
        {
            // Each chunk is at most 512 bytes, so 1024 holds the first and one doubling always
            // fits the next: with 900 used, 900 + 512 exceeds 1024, and doubling to 2048 fits.
            m_data = new byte[1024];
        }
        else if(m_size + length > m_data.length)
        {
            m_data = Arrays.copyOf(m_data, m_data.length*2);
        }

        // copy data
        System.arraycopy(buffer, 0, m_data, m_size, length);
        m_size += length;
    }

    @Override
    protected void onCompletion() throws Exception
    {
        // nothing to post-process here
    }
}
