/*
 * Checks MixpanelManager against a local MixpanelServer that collects the JSON events the client
 * sends. One test covers params of each Java type, super params added with true, a user id
 * override and session close. The other expects a second beginEvent without a commit to fail with
 * an assertion error.
 */
package com.lorbeza.freemium.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lorbeza.gameengine.GameHarness;
import com.mixpanel.server.MixpanelServer;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixpanelManagerTest
{
    private final GameHarness m_game = new GameHarness();
    private final MixpanelManager m_analytics = new MixpanelManager(m_game.activity);
    private MixpanelServer m_server;

    @After
    public void tearDown()
    {
        // Only the first test creates a server, so tearDown must allow it to be null.
        if (m_server != null)
        {
            m_server.stop();
        }
        m_game.destroy();
    }

    @Test
    public void eventsAreTrackedWithTheirParamsAndFlushedOnClose() throws Exception
    {
        m_server = new MixpanelServer(m_game.activity);
        m_analytics.startSession("token-1");
        m_analytics.beginEvent("level_won");
        m_analytics.addEventParam(false, "int", 3);
        m_analytics.addEventParam(false, "long", 4L);
        m_analytics.addEventParam(false, "float", 1.5f);
        m_analytics.addEventParam(false, "double", 2.25);
        m_analytics.addEventParam(false, "string", "forest");
        m_analytics.addEventParam(false, "boolean", true);
        // The first event is committed before the super param and the user id are set, so neither
        // may appear on it.
        m_analytics.commitEvent();

        m_analytics.addEventParam(true, "tier", "gold");
        // The String cast picks the overload for a null value; the assertions check nothing about
        // clan.
        m_analytics.addEventParam(true, "clan", (String)null);
        m_analytics.overrideUserId("player-7");
        m_analytics.beginEvent("purchase");
        m_analytics.commitEvent();
        m_analytics.closeSession();
        // Close is called twice; the checks below still expect exactly the two tracked events.
        m_analytics.closeSession();

        // The client sends from its own thread; its own events are left aside.
        List<JSONObject> batch = new ArrayList<JSONObject>();
        // Polls every 50 ms for up to 10 seconds, rebuilding the filtered list on each pass from
        // the server's full event list.
        long end = System.currentTimeMillis() + 10000;
        while (batch.size() < 2 && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            batch.clear();
            for (JSONObject event : m_server.events())
            {
                // Only the two events this test tracked are kept; anything else the client sends
                // is skipped.
                if (event.getString("event").matches("level_won|purchase"))
                {
                    batch.add(event);
                }
            }
        }
        assertEquals(2, batch.size());

        // Arrival order is relied on: level_won first, purchase second.
        JSONObject won = batch.get(0);
        assertEquals("level_won", won.getString("event"));
        JSONObject props = won.getJSONObject("properties");
        assertEquals(3, props.getInt("int"));
        assertEquals(4L, props.getLong("long"));
        // 1.5f is exact in binary, so a delta of 0 holds after widening to double.
        assertEquals(1.5, props.getDouble("float"), 0);
        assertEquals(2.25, props.getDouble("double"), 0);
        assertEquals("forest", props.getString("string"));
        assertEquals(true, props.getBoolean("boolean"));
        assertEquals("token-1", props.getString("token"));
        // The super param and the overridden id only apply to events begun after they were set.
        assertFalse(props.has("tier"));
        assertFalse(props.getString("distinct_id").equals("player-7"));

        JSONObject purchase = batch.get(1).getJSONObject("properties");
        assertEquals("gold", purchase.getString("tier"));
        assertEquals("player-7", purchase.getString("distinct_id"));
        // Ordinary params belong to their own event and are not carried to the next one.
        assertFalse(purchase.has("string"));
    }

    @Test
    public void beginningTwiceWithoutACommitFailsInADebugEngine()
    {
        m_analytics.startSession("token-2");
        m_analytics.beginEvent("first");
        try
        {
            m_analytics.beginEvent("second");
            fail("A second event was begun");
        }
        catch (AssertionFailedError e)
        {
            // Only the message text before " expected" is compared, so whatever follows in the
            // assertion message does not matter.
            assertEquals("An event is already being formed", e.getMessage().split(" expected")[0]);
        }
    }
}
