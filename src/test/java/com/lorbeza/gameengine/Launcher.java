package com.lorbeza.gameengine;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here, as a user would run it, with every log line
 * on the console: README's start command runs it. It is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    @Test
    public void launch()
    {
        // What the app's start logged so far, then every line as it comes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            System.out.println(item.tag + ": " + item.msg);
        }
        // Set only after the replay above, so the lines already logged are not printed twice.
        ShadowLog.stream = System.out;
        GameHarness game = new GameHarness();
        GameActivity activity = game.activity;

        View surface = (View)GameHarness.field(activity, "m_surfaceView");
        // downTime 0, eventTime 0, a press at x 120, y 240, no meta keys.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 240, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));

        // A key already repeated once and flagged as a long press. It goes straight to onKeyDown
        // instead of through dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        ((Button)GameHarness.field(activity, "m_debugNextButton")).performClick();
        // An empty task. onGameThread returns only once the game thread has run it, and only then
        // is the UI thread idled.
        game.onGameThread(new Runnable() { public void run() {} });
        GameHarness.idle();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.idle();
        System.out.println("Activity finishing: " + activity.isFinishing());
        game.destroy();
    }
}
