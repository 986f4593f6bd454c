/*
 * Drives SFSClient through connect, login, extension commands, disconnect and clear, and checks
 * each step only by the line the engine logs for it through GameHarness. JUnit builds a new test
 * instance per method, so each test gets its own started GameActivity and its own client with id
 * 77, which is the first argument of every expected engine line. tearDown clears the client, then
 * destroys the activity.
 */
package com.lorbeza.gameengine;

import static com.lorbeza.gameengine.GameHarness.await;
import static com.lorbeza.gameengine.GameHarness.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SFSClientTest
{
    private final GameHarness m_game = new GameHarness();
    private final SFSClient m_client = new SFSClient(77);

    @After
    public void tearDown()
    {
        // The second test has already cleared the client before tearDown runs, so clear must
        // tolerate a second call.
        m_client.clear();
        m_game.destroy();
    }

    /**
     * Builds a one-key object; the engine logs it as {key=value}, so payload("deck", "red") shows
     * up as {deck=red}.
     */
    private static SFSObject payload(String key, String value)
    {
        SFSObject object = new SFSObject();
        object.putUtfString(key, value);
        return object;
    }

    @Test
    public void connectLoginAndCommandsReachTheEngine()
    {
        // A client is usable as soon as it is made.
        SFSClient fresh = new SFSClient(78);
        assertFalse(fresh.isConnected());
        fresh.clear();

        m_client.connect("localhost", 9933);
        // Connecting answers asynchronously, so isConnected is checked only after the engine has
        // logged the connection.
        await("SFSClient.onConnectionMessage(77, connection)");
        assertTrue(m_client.isConnected());

        m_client.login("ann", "secret", "Arena", payload("deck", "red"));
        await("SFSClient.onLoginMessage(77, login, {deck=red})");
        m_client.send("move", payload("to", "b4"));
        await("SFSClient.onExtensionMessage(77, move, {to=b4})");

        m_client.disconnect();
        await("SFSClient.onConnectionMessage(77, connectionLost)");
        // A fresh client is ready to connect again.
        m_client.connect("localhost", 9933);
        // await cannot be used for the reconnect, because the first connection line is still in
        // the log and await would return at once. Counting for a second copy waits on the client's
        // own threads, so no UI idling is needed.
        long end = System.currentTimeMillis() + 5000;
        while (count("SFSClient.onConnectionMessage(77, connection)") < 2 && System.currentTimeMillis() < end)
        {
            Thread.yield();
        }
        // Exactly two: a reconnect adds one connection line and does not repeat the first.
        assertEquals(2, count("SFSClient.onConnectionMessage(77, connection)"));
    }

    @Test
    public void disconnectWhenNotConnectedStillReportsOneLoss() throws Exception
    {
        // Disconnecting a client that never connected still produces a connectionLost line.
        m_client.disconnect();
        await("SFSClient.onConnectionMessage(77, connectionLost)");
        m_client.connect("localhost", 9933);
        await("SFSClient.onConnectionMessage(77, connection)");

        // Cleared while connected: the connection closes and the engine hears nothing more.
        m_client.clear();
        // The command thread and the socket client are read directly. Both have stopped by the
        // time clear returns.
        assertFalse(m_client._commandThread.isAlive());
        assertFalse(m_client._client.isConnected());
        // Still one loss line, the one from the early disconnect, so clearing while connected sent
        // no further loss.
        assertEquals(1, count("SFSClient.onConnectionMessage(77, connectionLost)"));
    }
}
