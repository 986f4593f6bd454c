/*
 * Exercises GameActivity through GameHarness under Robolectric and checks the lines recorded for
 * GameThread. The tests cover the life cycle and orientation, touch, accelerometer and key input,
 * screen lock and the surface watchdog, and the surface callbacks. They also cover the debug
 * view's group buttons and stats, added views and the activity indicator, URL opening and new
 * intents, and activity result callbacks. Private fields and GameThread methods are reached by
 * name through field() and reflection, so renaming them breaks these tests.
 */
package com.lorbeza.gameengine;

import static com.lorbeza.gameengine.GameHarness.await;
import static com.lorbeza.gameengine.GameHarness.count;
import static com.lorbeza.gameengine.GameHarness.engine;
import static com.lorbeza.gameengine.GameHarness.field;
import static com.lorbeza.gameengine.GameHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    private final GameHarness m_game = new GameHarness();
    private final GameActivity m_activity = m_game.activity;
    /**
     * The engine's surface view is read from a private field by name.
     */
    private final SurfaceView m_surface = (SurfaceView)field(m_activity, "m_surfaceView");

    @After
    public void tearDown()
    {
        m_game.destroy();
    }

    @Test
    public void startFollowsTheLifeCycleAndDestroyQuitsTheThread() throws Exception
    {
        // At start the thread's run line comes first and the file manager setup second.
        assertTrue(engine().get(0).equals("GameThread.run()"));
        assertTrue(engine().get(1).startsWith("GameThread.initializeFileManagerInternal("));
        // 1 is Configuration.ORIENTATION_PORTRAIT; the landscape change below gives 2.
        assertTrue(engine().contains("GameThread.setScreenOrientation(1)"));
        // Setup ends at activity state 2; the pause and stop below add states 1 and 0.
        assertEquals("GameThread.setActivityState(2)", engine().get(engine().size() - 1));

        // An engine that asks for external storage while it is unavailable gets internal storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        Method initializeFileManager = GameThread.class.getDeclaredMethod("initializeFileManager", boolean.class);
        initializeFileManager.setAccessible(true);
        // Passing true asks for external storage; with its state unknown, the last line ends with
        // the internal files and cache directories.
        initializeFileManager.invoke(GameHarness.threadOf(m_activity), true);
        assertTrue(engine().get(engine().size() - 1).endsWith(", " + m_activity.getFilesDir() + ", " + m_activity.getCacheDir() + ")"));

        Configuration landscape = new Configuration(m_activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration change records orientation 2.
        m_game.controller.configurationChange(landscape);
        assertTrue(engine().contains("GameThread.setScreenOrientation(2)"));

        m_game.controller.pause().stop();
        assertTrue(engine().contains("GameThread.setActivityState(1)"));
        assertTrue(engine().contains("GameThread.setActivityState(0)"));
        m_game.controller.restart().resume();
        // The activity is brought up again and then taken fully down; destroy must leave the
        // thread dead, with run's return as the last line.
        m_game.controller.pause().stop().destroy();
        GameThread thread = GameHarness.threadOf(m_activity);
        assertFalse(thread.isAlive());
        assertEquals("GameThread.run returns()", engine().get(engine().size() - 1));
    }

    @Test
    public void touchesAndAccelerometerReachTheEngine()
    {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
        m_surface.dispatchTouchEvent(down);
        // One pointer at (10, 20) is sent as a down (0), one pointer, id 0, and its coordinates.
        assertTrue(engine().contains("GameThread.notifyTouchEvent(0, 1, [0], [10, 20])"));

        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = 3;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        // ACTION_POINTER_DOWN with pointer index 1 in the index bits means the second pointer, id
        // 3, went down.
        int action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        m_surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Only the pointer that went down is sent, as a down with id 3 at (30, 40), not both
        // pointers.
        assertTrue(engine().contains("GameThread.notifyTouchEvent(0, 1, [3], [30, 40])"));

        SensorManager sensors = (SensorManager)m_activity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The activity goes through pause to resume again after the sensor is added, so the resume
        // runs with the accelerometer present.
        m_game.controller.pause().stop().restart().resume();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 1, 2, 3 }).build());
        assertTrue(engine().contains("GameThread.notifyAcceleratorEvent(1, 2, 3)"));
    }

    @Test
    public void keysReachTheEngineOnceAndMenuLongPressTogglesTheDebugView()
    {
        // Volume keys are not consumed: onKeyDown returns false.
        assertFalse(m_activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_A, a));
        // A repeat of the held key is consumed but not sent again, so keycode 29 (KEYCODE_A)
        // appears once down and once up.
        assertTrue(m_activity.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent.changeTimeRepeat(a, 1, 1)));
        assertTrue(m_activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertEquals(1, count("GameThread.notifyKeyEvent(29, true)"));
        assertEquals(1, count("GameThread.notifyKeyEvent(29, false)"));

        // Repeat count 1 with FLAG_LONG_PRESS marks a long press of MENU.
        KeyEvent menuLong = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS);
        assertEquals(View.GONE, m_activity.getDebugView().getVisibility());
        m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuLong);
        // The first long press turns the view from GONE to VISIBLE.
        assertEquals(View.VISIBLE, m_activity.getDebugView().getVisibility());
        m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent.changeTimeRepeat(menuLong, 2, 2));
        // A further repeat within the same press changes nothing.
        assertEquals(View.VISIBLE, m_activity.getDebugView().getVisibility());
        m_activity.onKeyDown(KeyEvent.KEYCODE_MENU, menuLong);
        // The next long press hides the view as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, m_activity.getDebugView().getVisibility());

        m_activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on key down alone does not finish the activity.
        assertFalse(m_activity.isFinishing());
        m_activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // Finishing happens only after key up and idle().
        assertTrue(m_activity.isFinishing());
    }

    @Test
    public void screenLockHidesTheSurfaceOnceAndUnlockShowsItLater() throws Exception
    {
        m_activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        m_activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Two screen-off broadcasts give a single lock line, and the surface is hidden.
        assertEquals(1, count("GameThread.setScreenLocked(true)"));
        assertEquals(View.INVISIBLE, m_surface.getVisibility());

        m_activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertTrue(engine().contains("GameThread.setScreenLocked(false)"));
        // Unlock reaches the engine at once, but the surface is still hidden at this point.
        assertEquals(View.INVISIBLE, m_surface.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The surface reappears after a further 50 ms on the main looper, and the watchdog has
        // been activated once.
        assertEquals(View.VISIBLE, m_surface.getVisibility());
        assertEquals(1, count("GameThread.activateSurfaceWatchdog()"));

        // The engine's watchdog pulses the surface: hidden, then shown again 50 ms later.
        Method watchdog = GameThread.class.getDeclaredMethod("surfaceWatchdogCallback");
        watchdog.setAccessible(true);
        // surfaceWatchdogCallback is private and is invoked on the harness's GameThread by
        // reflection.
        watchdog.invoke(GameHarness.threadOf(m_activity));
        idle();
        assertEquals(View.INVISIBLE, m_surface.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, m_surface.getVisibility());
        // The pulse activates the watchdog again, making two activations in all.
        assertEquals(2, count("GameThread.activateSurfaceWatchdog()"));
    }

    @Test
    public void surfaceCallbacksHandTheSurfaceToTheEngine()
    {
        // A real Surface backed by a SurfaceTexture, so the recorded line can be matched by its
        // toString.
        final Surface surface = new Surface(new SurfaceTexture(false));
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override public Surface getSurface() { return surface; }
        };
        // Every callback registered on the engine surface is created, changed and destroyed in
        // turn.
        for (SurfaceHolder.Callback cb : shadowOf(m_surface).getFakeSurfaceHolder().getCallbacks())
        {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 1, 640, 480);
            cb.surfaceDestroyed(holder);
        }
        // Created and changed each hand over the surface, giving two lines; destroyed hands over
        // null, which comes last.
        assertEquals(2, count("GameThread.setRenderingSurface(" + surface + ")"));
        assertEquals("GameThread.setRenderingSurface(null)", engine().get(engine().size() - 1));
    }

    @Test
    public void debugViewButtonsChangeTheGroupAndShowTheEngineStats()
    {
        RelativeLayout root = (RelativeLayout)field(m_activity, "m_rootLayout");
        ((Button)field(m_activity, "m_debugPreviousButton")).performClick();
        ((Button)field(m_activity, "m_debugNextButton")).performClick();
        // Previous at the start sends no group -1; next then sends group 1.
        assertEquals(0, count("GameThread.setShowGroup(-1)"));
        assertEquals(1, count("GameThread.setShowGroup(1)"));
        // The debug view is the root layout's last child, so it is drawn above the other views.
        assertEquals(m_activity.getDebugView(), root.getChildAt(root.getChildCount() - 1));

        // The engine answers on the game thread; the next job runs after that answer.
        m_game.onGameThread(new Runnable() { public void run() {} });
        idle();
        final List<String> drawn = new ArrayList<String>();
        // This Canvas records each drawText string and draws nothing, so the check sees the text
        // lines in order while lines and graphs are ignored.
        m_activity.getDebugView().draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
        });
        // The heading comes first, then each stat as "name: value", matching DebugView's format,
        // with 0.5 printed by String.valueOf.
        assertEquals("[Group 1, group 1 int: 1, group 1 float: 0.5, group 1 boolean: false, group 1 string: group 1 string]", drawn.toString());

        ((Button)field(m_activity, "m_debugPreviousButton")).performClick();
        // Previous from group 1 goes back to 0.
        assertEquals(1, count("GameThread.setShowGroup(0)"));
    }

    @Test
    public void viewsAreAddedCentredMovedAndRemoved()
    {
        RelativeLayout root = (RelativeLayout)field(m_activity, "m_rootLayout");
        View view = new View(m_activity);
        // Centring uses RelativeLayout's CENTER_IN_PARENT rule with the given size.
        m_activity.addCenteredView(view, 100, 50);
        assertEquals(root, view.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(100, params.width);

        m_activity.moveView(view, 5, 6, 70, 80);
        params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        assertEquals(5, params.leftMargin);
        // Moving switches to margins and clears the centring rule to 0.
        assertEquals(0, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        m_activity.enableTouchRelay(view);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 2, 0));
        // With the relay on, a touch on the added view reaches the engine as an up (1) at (1, 2).
        assertTrue(engine().contains("GameThread.notifyTouchEvent(1, 1, [0], [1, 2])"));

        m_activity.removeView(view);
        assertEquals(null, view.getParent());

        m_activity.setActivityIndicatorEnabled(true);
        // The indicator change takes effect only after idle(), so it still reads false right after
        // the call.
        assertFalse(m_activity.isActivityIndicatorEnabled());
        idle();
        assertTrue(m_activity.isActivityIndicatorEnabled());
        m_activity.setActivityIndicatorEnabled(false);
        idle();
        assertFalse(m_activity.isActivityIndicatorEnabled());
    }

    @Test
    public void urlsOpenOnlyWithAnAppAndNewIntentsForwardTheirUrl()
    {
        String url = "http://example.invalid/page";
        // With no activity that can handle the URL, both checks fail.
        assertFalse(m_activity.canOpenUrl(url));
        assertFalse(m_activity.openUrl(url));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registering a handler for exactly this VIEW intent lets openUrl succeed.
        shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertTrue(m_activity.openUrl(url));
        idle();
        // The started activity carries the URL as its data.
        assertEquals(url, shadowOf(m_activity).getNextStartedActivity().getDataString());

        m_game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2")));
        m_game.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("")));
        m_game.controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertTrue(engine().contains("GameThread.notifyUrlOpened(game://level/2)"));
        // The game URL is forwarded exactly once; the empty URL and the MAIN intent send nothing.
        assertEquals(1, count("GameThread.notifyUrlOpened(game://level/2)"));
        for (String line : engine())
        {
            // No line with an empty URL may appear.
            assertNotEquals("GameThread.notifyUrlOpened()", line);
        }
    }

    @Test
    public void activityResultsReachOnlyTheCallbackOfTheirRequestCode()
    {
        // seen[0] takes callback 5's result code, and seen[1] becomes 1 only if callback 6 runs.
        final int[] seen = new int[2];
        m_activity.addActivityResultCallback(5, new IActivityResultCallback() {
            public void onActivityResult(int resultCode, Intent data) { seen[0] = resultCode; }
        });
        m_activity.addActivityResultCallback(6, new IActivityResultCallback() {
            public void onActivityResult(int resultCode, Intent data) { seen[1] = 1; }
        });
        Intent request = new Intent("pick");
        m_activity.startActivityForResult(request, 5);
        // The shadow delivers a result to the request started with code 5.
        shadowOf(m_activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, seen[0]);
        assertEquals(0, seen[1]);

        m_activity.removeActivityResultCallback(5);
        seen[0] = 0;
        m_activity.startActivityForResult(request, 5);
        shadowOf(m_activity).receiveResult(request, Activity.RESULT_OK, null);
        // Once it has been removed, a result for code 5 reaches no callback.
        assertEquals(0, seen[0]);
    }
}
