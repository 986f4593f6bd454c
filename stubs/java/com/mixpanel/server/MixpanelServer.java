// Stand-in for Mixpanel's analytics server (a service that can't be reached here): it listens on
// 127.0.0.1 at the events endpoint that the app's manifest names for the client, answers each post
// with "1" as the server does, and keeps the events of each batch (data=<base64 of a JSON array>).
package com.mixpanel.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelServer
{
    private static final String ENDPOINT = "com.mixpanel.android.MPConfig.EventsEndpoint";

    private final HttpServer m_server;
    private final List<JSONObject> m_events = new ArrayList<JSONObject>();

    public MixpanelServer(Context context) throws Exception
    {
        URL endpoint = new URL(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(ENDPOINT));
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", endpoint.getPort()), 0);
        m_server.createContext(endpoint.getPath(), new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                receive(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                byte[] answer = "1".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(answer);
                }
            }
        });
        m_server.start();
    }

    private synchronized void receive(String form) throws IOException
    {
        for (String field : form.split("&"))
        {
            if (field.startsWith("data="))
            {
                String data = URLDecoder.decode(field.substring(5), "UTF-8");
                try
                {
                    // Bad or non-array data throws before any answer is sent. The Mixpanel server
                    // answers 0 to data it rejects.
                    JSONArray batch = new JSONArray(new String(Base64.getMimeDecoder().decode(data), "UTF-8"));
                    for (int i = 0; i < batch.length(); i++)
                    {
                        m_events.add(batch.getJSONObject(i));
                    }
                }
                catch (JSONException e)
                {
                    throw new IOException(e);
                }
            }
        }
    }

    /** The events that have arrived so far, in their order. */
    public synchronized List<JSONObject> events()
    {
        return new ArrayList<JSONObject>(m_events);
    }

    public void stop()
    {
        m_server.stop(0);
    }
}
