/*
 * Covers three device services. GameAudioManager's handling of focus loss and gain is checked.
 * UrlDownloaderMemory's end states are checked against a local HttpServer whose handlers answer in
 * full, stall, hold the reply or stream slowly. HardwareProfiler's device fields and its choice of
 * network type are checked. serve() starts the server, and tearDown stops it before destroying the
 * harness.
 */
package com.lorbeza.gameengine;

import static com.lorbeza.gameengine.GameHarness.await;
import static com.lorbeza.gameengine.GameHarness.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest
{
    private final GameHarness m_game = new GameHarness();
    private HttpServer m_server;

    @After
    public void tearDown()
    {
        if (m_server != null)
        {
            // stop(0) gives exchanges still open no time to finish.
            m_server.stop(0);
        }
        m_game.destroy();
    }

    @Test
    public void audioFocusLossAndGainReachTheEngineOnceEach()
    {
        GameAudioManager audio = new GameAudioManager(m_game.activity);
        AudioManager system = (AudioManager)m_game.activity.getSystemService(Context.AUDIO_SERVICE);
        // Focus must be granted before any change is fed in, since the listener comes from this
        // request.
        assertTrue(audio.requestAudioFocus());
        // The listener is taken from the shadow's last focus request, so the test can send focus
        // changes the way the system would.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(system).getLastAudioFocusRequest().listener;

        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await("GameAudioManager.onAudioFocusGained()");
        // Three different loss kinds in a row are expected to give a single lost line; await
        // blocks until the gained line appears.
        assertEquals(1, count("GameAudioManager.onAudioFocusLost()"));

        assertTrue(audio.releaseAudioFocus());
        // Releasing abandons focus with the same listener object that was registered.
        assertEquals(listener, shadowOf(system).getLastAbandonedAudioFocusListener());
        // No longer held: a loss now tells the engine nothing.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // An empty job is run through the game thread so that work queued there before it has been
        // handled when the count is checked.
        m_game.onGameThread(new Runnable() { public void run() {} });
        assertEquals(1, count("GameAudioManager.onAudioFocusLost()"));
    }

    private String serve() throws Exception
    {
        // Port 0 lets the system pick a free port, and the returned base URL reads the chosen one
        // back from getAddress().
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/big", exchange -> {
            byte[] body = new byte[5000];
            for (int i = 0; i < body.length; i++)
            {
                // The cast wraps, so bytes 0 to 255 repeat; a chunk written at the wrong offset
                // shows up in the comparison.
                body[i] = (byte)i;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        m_server.createContext("/stall", exchange -> {
            // A length of 0 sends a chunked body of unknown length. One byte is flushed, then
            // nothing more arrives for 1.5 s, longer than the 300 ms timeout used against this
            // path.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(1);
            exchange.getResponseBody().flush();
            try
            {
                Thread.sleep(1500);
            }
            catch (InterruptedException e)
            {
            }
            exchange.close();
        });
        m_server.createContext("/held", exchange -> {
            try
            {
                // Headers are held back for 3 s, well past the 500 ms timeout used against this
                // path.
                Thread.sleep(3000);
            }
            catch (InterruptedException e)
            {
            }
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write(1);
            exchange.close();
        });
        m_server.createContext("/stream", exchange -> {
            // Sends 300 chunks of 100 bytes about 10 ms apart, roughly 3 seconds, long enough to
            // cancel in the middle.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody())
            {
                for (int i = 0; i < 300; i++)
                {
                    out.write(new byte[100]);
                    out.flush();
                    Thread.sleep(10);
                }
            }
            catch (Exception gone)
            {
            }
        });
        // A cached pool lets the slow handlers run side by side without holding up other requests.
        m_server.setExecutor(Executors.newCachedThreadPool());
        m_server.start();
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    private static int finish(UrlDownloader download) throws Exception
    {
        // Polls every 10 ms for up to 5 s for the download to leave STATE_RUNNING, and returns
        // whatever state it has then, still running if the wait ran out.
        long end = System.currentTimeMillis() + 5000;
        while (download.getState() == UrlDownloader.STATE_RUNNING && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
        }
        return download.getState();
    }

    @Test
    public void downloadsEndDoneTimedOutRefusedOrCancelled() throws Exception
    {
        String base = serve();
        // No start call is made; finish() only polls, so the download runs from construction.
        UrlDownloaderMemory big = new UrlDownloaderMemory(base + "/big", 2000);
        assertEquals(UrlDownloader.STATE_DONE, finish(big));
        assertEquals(5000, big.getDataSize());
        byte[] expected = new byte[5000];
        for (int i = 0; i < expected.length; i++)
        {
            expected[i] = (byte)i;
        }
        // Only the first getDataSize bytes of the buffer are compared.
        assertArrayEquals(expected, Arrays.copyOf(big.getData(), big.getDataSize()));

        UrlDownloaderMemory stalled = new UrlDownloaderMemory(base + "/stall", 300);
        Thread.sleep(100);
        // After 100 ms the server has already sent a byte, yet no data is exposed while the
        // download is still running.
        assertNull(stalled.getData());
        // The silence after the first byte outlasts the 300 ms timeout, so the download ends as
        // timed out, not done.
        assertEquals(UrlDownloader.STATE_TIMEDOUT, finish(stalled));

        // An answer held past the timeout is not waited out.
        long start = System.currentTimeMillis();
        assertNotEquals(UrlDownloader.STATE_DONE, finish(new UrlDownloaderMemory(base + "/held", 500)));
        // Any end other than done is accepted; what matters is ending well before the server's 3 s
        // delay.
        assertTrue(System.currentTimeMillis() - start < 1500);

        int closedPort;
        // Binding port 0 and then closing the socket leaves a known port with no listener, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            closedPort = socket.getLocalPort();
        }
        assertEquals(UrlDownloader.STATE_ERROR, finish(new UrlDownloaderMemory("http://127.0.0.1:" + closedPort + "/", 1000)));

        // A timeout of 0 is used for the long stream that is cancelled mid-way.
        UrlDownloaderMemory cancelled = new UrlDownloaderMemory(base + "/stream", 0);
        Thread.sleep(200);
        cancelled.cancel();
        // The cancelled state is read right after cancel(), with no polling.
        assertEquals(UrlDownloader.STATE_CANCELLED, cancelled.getState());
    }

    @Test
    public void profileReadsTheDeviceAndPrefersWifiThenMobile()
    {
        // Writes ANDROID_ID into the shadowed secure settings so getDeviceId has a known value.
        Settings.Secure.putString(m_game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        HardwareProfiler profiler = new HardwareProfiler(m_game.activity);
        assertEquals("device-1", profiler.getDeviceId());
        assertEquals(Build.MODEL, profiler.getDeviceModel());
        assertEquals(35, profiler.getVersionCode());
        assertEquals(Build.VERSION.RELEASE, profiler.getVersionTag());

        ConnectivityManager connectivity = (ConnectivityManager)m_game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState up = NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo.DetailedState down = NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(up, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(up, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // Both networks connected: Wi-Fi wins.
        assertEquals("WIFI", profiler.getNetworkType());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(down, ConnectivityManager.TYPE_WIFI, 0, true, false));
        // Wi-Fi down, mobile up: mobile is reported.
        assertEquals("MOBILE", profiler.getNetworkType());
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(down, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // Both down: the type is NONE.
        assertEquals("NONE", profiler.getNetworkType());
    }
}
