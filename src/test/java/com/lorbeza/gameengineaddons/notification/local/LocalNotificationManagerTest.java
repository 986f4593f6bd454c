/*
 * Schedules local notifications through LocalNotificationManager and checks the three places they
 * leave a trace: the AlarmManager's scheduled alarms, the NotificationManager's posted
 * notifications, and NotificationBackupManager's backup of alarm ids. An alarm is found by its
 * PendingIntent's action, which holds the uid as a string. Firing an alarm sends that
 * PendingIntent and then idles, so the receiver runs and posts or skips the notification. Each
 * test starts from a fresh activity and manager.
 */
package com.lorbeza.gameengineaddons.notification.local;

import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gameengineaddons.android.R;
import com.lorbeza.gameengine.GameHarness;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest
{
    private final GameHarness m_game = new GameHarness();
    private final Context m_context = m_game.activity;
    private final LocalNotificationManager m_manager = new LocalNotificationManager(m_context);
    private final AlarmManager m_alarms = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager m_notifications = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    /**
     * Returns the first scheduled alarm whose intent action equals the uid's decimal text, or null
     * once none match. Tests use the null to prove that a cancel worked.
     */
    private ScheduledAlarm alarm(int uid)
    {
        for (ScheduledAlarm alarm : shadowOf(m_alarms).getScheduledAlarms())
        {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(Integer.toString(uid)))
            {
                return alarm;
            }
        }
        return null;
    }

    private void fire(int uid) throws Exception
    {
        // Assumes an alarm exists for uid; sending its PendingIntent stands in for the alarm going
        // off.
        alarm(uid).operation.send();
        idle();
    }

    private HashSet<String> backup()
    {
        // The backup keeps ids as strings, so a uid of 7 is the entry "7".
        return new HashSet<String>(NotificationBackupManager.getAlarmIdsInBackup(m_context));
    }

    @Test
    public void oneShotAlarmShowsTheNotificationAndLeavesTheBackup() throws Exception
    {
        long before = System.currentTimeMillis();
        // The arguments are the message, the uid 7, the sound flag and a delay of 60 seconds. The
        // trigger time is checked to lie between before + 60000 and now + 60000 ms.
        m_manager.scheduleNotification("Your energy is full", 7, true, 60);
        ScheduledAlarm alarm = alarm(7);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        // An interval of 0 marks a one-shot alarm.
        assertEquals(0, alarm.interval);
        assertEquals(new HashSet<String>(List.of("7")), backup());

        fire(7);
        Notification n = shadowOf(m_notifications).getNotification(LocalNotificationManager.NOTIFICATION_ID);
        assertEquals("Game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your energy is full", n.tickerText.toString());
        // The custom content view is inflated into a throwaway parent so that its subject,
        // message, timestamp and icon can be read.
        View shown = n.contentView.apply(m_context, new FrameLayout(m_context));
        assertEquals("Game", ((TextView)shown.findViewById(R.id.subject)).getText().toString());
        assertEquals("Your energy is full", ((TextView)shown.findViewById(R.id.message)).getText().toString());
        assertTrue(((TextView)shown.findViewById(R.id.timestamp)).getText().length() > 0);
        assertNotNull(((ImageView)shown.findViewById(R.id.icon)).getDrawable());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        // Once a one-shot alarm has fired, its id is gone from the backup.
        assertTrue(backup().isEmpty());

        m_manager.cleanNotificationInStatusbar();
        assertEquals(0, shadowOf(m_notifications).size());
    }

    @Test
    public void repeatingAlarmStaysInTheBackupWithItsNextFireTime() throws Exception
    {
        // A delay of -90 and an interval of 60 seconds give an alarm that repeats every 60000 ms,
        // with its first fire time about 90 s in the past.
        m_manager.scheduleRepeatNotification("Come back", 8, false, -90, 60);
        assertEquals(60000, alarm(8).interval);
        long firstFire = NotificationBackupManager.getNotificationFromBackup(m_context, "8").fireTime;

        fire(8);
        assertTrue(backup().contains("8"));
        long next = NotificationBackupManager.getNotificationFromBackup(m_context, "8").fireTime;
        // The stored time moves on in whole intervals until it lies in the future: first - 90 s
        // plus 60 s is still 30 s ago, while plus 120 s is 30 s ahead.
        assertEquals(firstFire + 120000, next);
        assertTrue(next > System.currentTimeMillis());
    }

    @Test
    public void soundNeedsBothFlagsAndVibrationFollowsItsSetting() throws Exception
    {
        m_manager.scheduleNotification("no sound flag", 1, false, 1);
        fire(1);
        // Sound is on by default, yet the uid's own flag was false, so no sound is set.
        assertEquals(0, shadowOf(m_notifications).getNotification(1).defaults & Notification.DEFAULT_SOUND);

        m_manager.setSoundEnabled(false);
        m_manager.setVibrationEnabled(false);
        m_manager.scheduleNotification("sound flag, sound off", 2, true, 1);
        fire(2);
        // Looked up under id 1 although the uid is 2, so the posted id does not follow the uid.
        // With both sound and vibration switched off, neither default is set even though the flag
        // asked for sound.
        Notification n = shadowOf(m_notifications).getNotification(1);
        assertEquals(0, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void disabledNotificationsShowNothingButTheAlarmStillLeavesTheBackup() throws Exception
    {
        m_manager.setNotificationEnabled(false);
        m_manager.scheduleNotification("hidden", 3, true, 1);
        fire(3);
        assertNull(shadowOf(m_notifications).getNotification(1));
        // The fired alarm's backup entry is removed even though nothing was posted.
        assertFalse(backup().contains("3"));
    }

    @Test
    public void cancelFlagsCancelAllOnlyRepeatingOrNothing()
    {
        m_manager.scheduleNotification("once", 1, true, 100);
        m_manager.scheduleRepeatNotification("often", 2, true, 100, 100);
        m_manager.scheduleRepeatNotification("often too", 3, true, 100, 100);

        m_manager.cancelAllNotifications(1);
        // Flag 1 leaves all three entries in the backup.
        assertEquals(3, backup().size());

        m_manager.cancelAllNotifications(2);
        // Flag 2 removes only the repeating uids 2 and 3, from both the backup and the alarms, and
        // keeps the one-shot uid 1.
        assertEquals(new HashSet<String>(List.of("1")), backup());
        assertNull(alarm(2));
        assertNull(alarm(3));

        m_manager.scheduleRepeatNotification("often", 2, true, 100, 100);
        m_manager.cancelNotification(2);
        assertNull(alarm(2));
        // Flag 0 empties both the backup and the scheduled alarms.
        m_manager.cancelAllNotifications(0);
        assertTrue(backup().isEmpty());
        assertTrue(shadowOf(m_alarms).getScheduledAlarms().isEmpty());
    }
}
