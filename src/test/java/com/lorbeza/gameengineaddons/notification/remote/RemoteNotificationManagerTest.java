/*
 * Checks under Robolectric what RemoteNotificationManager does on Android and in the UAirship
 * library's stored state. A push is simulated by broadcasting the C2DM receive intent with an
 * alert extra. The test then reads notification 1 from the shadow NotificationManager, inflates
 * its content view and fires its content intent. configure and registerDeviceToServer are checked
 * through the tags and alias in the com.urbanairship.push preferences.
 */
package com.lorbeza.gameengineaddons.notification.remote;

import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gameengineaddons.android.R;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.GameHarness;
import com.urbanairship.UAirship;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationManagerTest
{
    private final GameHarness m_game = new GameHarness();
    private final Application m_app = RuntimeEnvironment.getApplication();
    private final RemoteNotificationManager m_manager = new RemoteNotificationManager();
    private final NotificationManager m_notifications = (NotificationManager)m_app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The preferences file where the push library keeps its state. Reading pushId, tags and alias
     * from it shows what the manager passed on to the library.
     */
    private final SharedPreferences m_push = m_app.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    /** A push as the transport delivers it to the device. */
    private void push(String alert)
    {
        // sendBroadcast reaches whichever receiver is registered for this action. idle() follows
        // so that receiver can run before the caller looks for a notification.
        m_app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", alert));
        idle();
    }

    @Test
    public void deliveredPushShowsAndOpeningItBringsTheGameUp() throws Exception
    {
        // The app's start took off with the manifest's settings.
        assertEquals("local-sender", UAirship.shared().getAirshipConfigOptions().gcmSender);
        assertFalse(UAirship.shared().getAirshipConfigOptions().inProduction);
        // Push must be on for a delivered alert to show. The second test checks that nothing is
        // posted once it is turned off.
        m_manager.setPushEnabled(true);
        assertTrue(m_manager.getPushEnabled());
        assertNotNull(m_push.getString("pushId", null));

        push("A gift is waiting");
        Notification n = shadowOf(m_notifications).getNotification(1);
        // contentView is a RemoteViews. apply inflates it into real views under a throwaway
        // FrameLayout, so the subject, message and icon can be read.
        View shown = n.contentView.apply(m_app, new FrameLayout(m_app));
        assertEquals("Game", ((TextView)shown.findViewById(R.id.subject)).getText().toString());
        assertEquals("A gift is waiting", ((TextView)shown.findViewById(R.id.message)).getText().toString());
        assertNotNull(((ImageView)shown.findViewById(R.id.icon)).getDrawable());
        assertEquals("A gift is waiting", n.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);

        n.contentIntent.send();
        idle();
        Intent started = shadowOf(m_app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a notification runs outside any existing activity, so its
        // intent has to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        m_manager.cancelAllNotifications();
        assertEquals(0, shadowOf(m_notifications).size());
    }

    @Test
    public void settingsShapeThePushAndDisabledPushShowsNothing()
    {
        m_manager.setPushEnabled(true);
        m_manager.setSoundEnabled(false);
        m_manager.setVibrationEnabled(false);
        push("quiet");
        assertEquals(0, shadowOf(m_notifications).getNotification(1).defaults);

        // Notification 1 from the quiet push is removed first. If it were left in place, the null
        // check below would find it whatever the push setting did.
        m_manager.cancelAllNotifications();
        m_manager.setPushEnabled(false);
        assertFalse(m_manager.getPushEnabled());
        push("unseen");
        assertNull(shadowOf(m_notifications).getNotification(1));
    }

    @Test
    public void configureTagsTheSkuAndTheStoreAndRegisterSetsTheAlias()
    {
        m_manager.configure("com.game.full");
        assertEquals(Set.of("com.game.full", "Google"), m_push.getStringSet("tags", null));
        m_manager.configure("Google");
        // Passing the store name itself leaves one tag, because a set holds Google only once. The
        // earlier SKU tag is gone, so each configure replaces the tags rather than adding to them.
        assertEquals(Set.of("Google"), m_push.getStringSet("tags", null));
        m_manager.registerDeviceToServer("player-9");
        assertEquals("player-9", m_push.getString("alias", null));
    }
}
