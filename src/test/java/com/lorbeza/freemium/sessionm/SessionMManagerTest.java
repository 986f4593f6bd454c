/*
 * Tests SessionMManager against the SessionM singleton. Calls made before init or after reset must
 * send nothing to the engine. Logged actions update the unclaimed achievement count and value. A
 * repeated session start with no change stays silent. The connected state follows the session
 * coming online again. A failed session makes the service unavailable until the next init.
 */
package com.lorbeza.freemium.sessionm;

import static com.lorbeza.gameengine.GameHarness.count;
import static com.lorbeza.gameengine.GameHarness.engine;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorbeza.gameengine.GameHarness;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionMManagerTest
{
    private final GameHarness m_game = new GameHarness();
    private final SessionMManager m_rewards = new SessionMManager(m_game.activity);

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    /**
     * Counts every recorded line from this manager, so a test can assert that nothing at all was
     * sent rather than checking one call at a time.
     */
    private int engineCalls()
    {
        int n = 0;
        for (String line : engine())
        {
            n += line.startsWith("SessionMManager.") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void nothingHappensBeforeInitOrAfterReset()
    {
        m_rewards.logAction("early", true);
        m_rewards.openPortal();
        idle();
        assertFalse(m_rewards.isConnected());
        // Before init, the manager is not connected and has sent nothing.
        assertEquals(0, engineCalls());

        m_rewards.init();
        idle();
        m_rewards.reset();
        m_rewards.logAction("late", false);
        idle();
        // After reset, a later logAction sends nothing, just as before init.
        assertEquals(0, engineCalls());
    }

    @Test
    public void loggedActionsUpdateTheUnclaimedFiguresOnlyWhenTheyChange()
    {
        m_rewards.init();
        idle();
        assertTrue(m_rewards.isConnected());
        // The count is read relative to the user's current figure, so the test does not depend on
        // a starting value of zero.
        int before = SessionM.getInstance().getUser().getUnclaimedAchievementCount();

        m_rewards.logAction("won", false);
        idle();
        // One logged action adds one unclaimed achievement: 4 before gives 5 now, and exactly one
        // update with that number is expected.
        int now = before + 1;
        assertEquals(now, m_rewards.getUnclaimedAchievementCount());
        assertEquals(1, count("SessionMManager.onUnclaimedAchievementCountUpdated(" + now + ")"));
        assertEquals(SessionM.getInstance().getUser().getUnclaimedAchievementValue(), m_rewards.getUnclaimedAchievementValue());
        // Snapshot of the total so the pause and resume below can be shown to add nothing.
        int calls = engineCalls();

        // A new session start reports the same user: nothing changed, nothing reaches the engine.
        m_rewards.onPause();
        m_rewards.onResume();
        m_rewards.init();
        idle();
        assertEquals(calls, engineCalls());

        m_rewards.logAction("won again", true);
        idle();
        // Passing true also opens the portal, recorded once, alongside the count update for now +
        // 1.
        assertEquals(1, count("SessionMManager.onUnclaimedAchievementCountUpdated(" + (now + 1) + ")"));
        assertEquals(1, count("SessionMManager.onPortalOpened()"));
    }

    @Test
    public void aNewManagerStartsFromTheUserAndIsConnectedOnlyOnceOnline()
    {
        // Logged straight on the singleton before init, so the manager must take its starting
        // figures from the user rather than from its own logging.
        SessionM.getInstance().logAction("earned earlier");
        User user = SessionM.getInstance().getUser();
        m_rewards.init();
        idle();
        assertEquals(user.getUnclaimedAchievementCount(), m_rewards.getUnclaimedAchievementCount());
        assertEquals(user.getUnclaimedAchievementValue(), m_rewards.getUnclaimedAchievementValue());
        assertTrue(m_rewards.isConnected());

        // A new start: the session reaches its server again before it is online.
        SessionM.getInstance().onActivityStart(m_game.activity);
        // Right after a new activity start the manager reports not connected; it is connected
        // again only after idle().
        assertFalse(m_rewards.isConnected());
        idle();
        assertTrue(m_rewards.isConnected());
    }

    @Test
    public void portalAndAchievementDialogOpenAndClose()
    {
        m_rewards.init();
        idle();
        m_rewards.openPortal();
        idle();
        m_rewards.closeDialog();
        idle();
        m_rewards.showAchievementDialog();
        idle();
        m_rewards.closeDialog();
        idle();
        // Both the portal and the achievement dialog are recorded as portal openings and closings,
        // giving two of each.
        assertEquals(2, count("SessionMManager.onPortalOpened()"));
        assertEquals(2, count("SessionMManager.onPortalClosed()"));
    }

    @Test
    public void aFailedSessionMakesTheServiceUnavailableUntilInit()
    {
        m_rewards.init();
        idle();
        // The listener field is reached directly from the same package to feed in a failure with
        // code 503.
        m_rewards.m_listener.onSessionFailed(SessionM.getInstance(), 503);
        assertFalse(m_rewards.isServiceAvailable());
        m_rewards.init();
        idle();
        assertTrue(m_rewards.isServiceAvailable());
    }
}
