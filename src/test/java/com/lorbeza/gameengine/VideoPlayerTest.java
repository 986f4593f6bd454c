/*
 * Plays a video through VideoPlayer over the harness's game activity, using Robolectric's
 * ShadowMediaPlayer as the player. The test registers a media info provider and a create listener
 * before the VideoPlayer exists, so the listener captures the real and shadow player that
 * VideoPlayer creates. VideoPlayer does its view and player work on the UI thread, so every call
 * is followed by idle before its effects are asserted. Completion is seen as the engine log line
 * carrying the player's id, 42.
 */
package com.lorbeza.gameengine;

import static com.lorbeza.gameengine.GameHarness.await;
import static com.lorbeza.gameengine.GameHarness.field;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
    private final GameHarness m_game = new GameHarness();
    /**
     * Both are set only by the create listener registered in the test, so they stay null until
     * VideoPlayer makes its player.
     */
    private ShadowMediaPlayer m_player;
    private MediaPlayer m_media;

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    @Test
    public void videoPlaysOverTheGameAndItsEndReachesTheEngine()
    {
        // Robolectric's media player is told about the game's video asset.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            // MediaInfo takes a duration of 1000 ms and a preparation delay of 0, so preparing
            // finishes as soon as the looper runs. The video ends once the clock has moved 1000
            // ms.
            public MediaInfo get(DataSource source) { return new MediaInfo(1000, 0); }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) { m_media = player; m_player = shadow; }
        });

        // The 42 given here comes back in the engine's onCompletion line.
        VideoPlayer video = new VideoPlayer(m_game.activity, 42);
        video.init("intro.mp4");
        // Asked before the UI thread has made the view, the video is at its start.
        assertEquals(0, video.tell());
        // Runs the view creation and preparation that init posted to the UI thread.
        idle();
        assertEquals(State.PREPARED, m_player.getState());
        video.play();
        idle();
        View view = (View)field(video, "m_view");
        RelativeLayout root = (RelativeLayout)field(m_game.activity, "m_rootLayout");
        assertEquals(root, view.getParent());
        // The video view is added to the activity's root layout and centred in it.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams)view.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertNotNull(m_player.getDataSource());
        assertEquals(State.STARTED, m_player.getState());

        video.pause();
        idle();
        assertEquals(State.PAUSED, m_player.getState());
        // These five calls are queued with no idle in between; one idle applies them all before
        // the checks.
        video.seek(400);
        video.resume();
        video.setLoop(true);
        video.setVolume(0.25f);
        video.setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        idle();
        assertEquals(State.STARTED, m_player.getState());
        // At least 400 rather than equal, because the clock may move once playback restarts after
        // the seek.
        assertTrue(video.tell() >= 400);
        assertTrue(m_media.isLooping());
        // Looping is turned off again before the clock is run to the video's end below.
        video.setLoop(false);
        assertEquals(0.25f, m_player.getLeftVolume(), 0);
        assertEquals(0.25f, m_player.getRightVolume(), 0);

        // Pausing the game loop hides the view without removing it, and resuming the loop shows it
        // again.
        video.onPauseGameLoop();
        idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
        video.onResumeGameLoop();
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Played to its end, the video tells the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Advancing the main looper 1000 ms plays the whole 1000 ms video, and its end is reported
        // to the engine.
        await("VideoPlayer.onCompletion(42)");

        video.stop();
        idle();
        // Stopping detaches the view from the layout and leaves the shadow player in END, its
        // state after release.
        assertNull(view.getParent());
        assertEquals(State.END, m_player.getState());
    }
}
