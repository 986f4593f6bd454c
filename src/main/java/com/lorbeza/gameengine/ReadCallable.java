/*
 * Performs one blocking read into a fixed 512-byte buffer, so that UrlDownloader can bound each
 * read with a Future timeout.
 */
package com.lorbeza.gameengine;

import java.io.InputStream;
import java.util.concurrent.Callable;

///////////////////////////////////////////////////////////////////////////////
class ReadCallable implements Callable<Integer>
{
    public byte[] buffer = new byte[512];
    private InputStream stream;

    public ReadCallable(InputStream strm)
    {
        stream = strm;
    }

    @Override
    public Integer call() throws Exception
    {
        return stream.read(buffer);
    }
}
