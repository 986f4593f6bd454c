package com.lorbeza.gameengine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts GameActivity as the app starts it, with the engine stand-in, and reads what reaches the
 * engine on its "Engine" log.
 */
public class GameHarness
{
    public final ActivityController<GameActivity> controller;
    public final GameActivity activity;

    public GameHarness()
    {
        // The platform's order of create, start and resume is kept, and idle then runs what those
        // steps posted, so every test begins after setup has finished.
        controller = Robolectric.buildActivity(GameActivity.class).create().start().resume();
        activity = controller.get();
        idle();
    }

    /**
     * Runs only the tasks queued on the main looper at this moment. Tasks posted later need
     * another call.
     */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> log(String tag)
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    public static List<String> engine()
    {
        return log("Engine");
    }

    /**
     * Only whole lines count. A line that merely starts with the given text is not counted.
     */
    public static int count(String line)
    {
        int n = 0;
        for (String l : engine())
        {
            n += l.equals(line) ? 1 : 0;
        }
        return n;
    }

    /**
     * Waits, running the UI thread meanwhile, until the engine has seen a line starting with
     * prefix (the game thread and other threads answer in their own time), and returns it.
     */
    public static String await(String prefix)
    {
        // The deadline is 5000 ms. A timeout fails only after one more scan of the log. Each pass
        // runs the UI thread and then sleeps 5 ms so other threads can log, and an interrupt just
        // starts the next pass.
        long end = System.currentTimeMillis() + 5000;
        while (true)
        {
            for (String line : engine())
            {
                if (line.startsWith(prefix))
                {
                    return line;
                }
            }
            if (System.currentTimeMillis() > end)
            {
                fail("The engine never saw " + prefix + "; it saw " + engine());
            }
            idle();
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /** Runs r on the game thread and returns once it has run. */
    public void onGameThread(Runnable r)
    {
        threadOf(activity).queue(r, true);
    }

    public static GameThread threadOf(GameActivity activity)
    {
        return (GameThread)field(activity, "m_thread");
    }

    /** A private field, as the engine reaches it. */
    public static Object field(Object owner, String name)
    {
        try
        {
            // getDeclaredField looks only at the runtime class itself. A field declared in a
            // superclass, or a misspelt name, ends as an AssertionError.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public void destroy()
    {
        // The chain is skipped when the activity is already destroyed, so tearDown can always call
        // this.
        if (!activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }
}
