/*
 * Wraps the native game loop in a Java thread: run, quit, queue and the notify and set methods are
 * native, while the private callback methods let native code finish the activity, pulse the
 * surface view and feed the debug view. start blocks the caller until native run has published a
 * non-zero m_nativePtr, so callers of start only reach the native methods once the native side
 * exists. initializeFileManager hands the asset manager and a matched pair of files and cache
 * directories to native code. Stat updates reach the debug view on the calling thread, while
 * invalidation, activity finish and surface pulsing are moved to the UI thread.
 */
package com.lorbeza.gameengine;

import android.app.Activity;
import android.content.res.AssetManager;
import android.view.Surface;

import java.io.File;

///////////////////////////////////////////////////////////////////////////////
class GameThread extends Thread
{
    //////////////////////////////////////////////////////////////////////////
    // constants
    public static final int ACTIVITY_STATE_STOPPED = 0;
    public static final int ACTIVITY_STATE_PAUSED  = 1;
    public static final int ACTIVITY_STATE_RUNNING = 2;

    //////////////////////////////////////////////////////////////////////////
    // attributes
    private GameActivity    m_activity;
    private ClassLoader     m_loader;
    private AssetManager    m_assetMgr;
    /**
     * Set from native code by run; volatile so the polling loop in start sees the write made on
     * this thread.
     */
    private volatile long   m_nativePtr;
    /**
     * Guards finishActivity so finish is posted to the UI thread at most once per GameThread.
     */
    private boolean         m_sentFinish;
    /**
     * One shared instance, posted by updateDebugView and also returned by
     * getRunnableRedrawDebugGraph.
     */
    private Runnable        m_runnableRedrawDebugGraph;

    //////////////////////////////////////////////////////////////////////////
    // constructor
    public GameThread(GameActivity activity)
    {
        // attach activity
        m_activity = activity;
        m_loader   = activity.getClassLoader();

        // create runnable used to redraw the debug view
        m_runnableRedrawDebugGraph = new Runnable()
            {
                public void run()
                {
                    // queue invalidate event
                    m_activity.getDebugView().invalidate();
                };
            };
    }

    //////////////////////////////////////////////////////////////////////////
    // life cycle
    @Override
    public synchronized void start()
    {
        // start thread
        super.start();

        // wait for the native pointer created by run; will be non-zero when ready.
        while(m_nativePtr == 0)
        {
            // Polls every 32 ms; an interrupt is swallowed and the wait goes on, so start returns
            // only once the pointer is set.
            try
            {
                sleep(32);
            }
            catch(InterruptedException trashIt)
            {
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // JNI
    private static native void initializeFileManagerInternal(AssetManager assetMgr,
                                                             String expDir, String temp);
    /**
     * External directories are used only when useExpDir is true and both the files and cache
     * directories exist; otherwise both paths fall back to internal storage. Example: external
     * files dir present but external cache dir null gives the internal files and internal cache
     * dirs, so the two paths always come from the same storage.
     */
    private void initializeFileManager(boolean useExpDir)
    {
        // grab asset manager
        m_assetMgr = m_activity.getAssets();

        // initialize filemanager
        String expDir; 
        String temp;

        // getExternalFilesDir and getExternalCacheDir return null when external storage is
        // unavailable; internal app storage is used then.
        File externalFilesDir = useExpDir ? m_activity.getExternalFilesDir(null) : null;
        // The external cache dir is only looked up when an external files dir was found.
        File externalCacheDir = externalFilesDir != null ? m_activity.getExternalCacheDir() : null;
        if(externalFilesDir != null && externalCacheDir != null)
        {
            expDir = externalFilesDir.getAbsolutePath(); 
            temp   = externalCacheDir.getAbsolutePath();
        }
        else
        {
            expDir = m_activity.getFilesDir().getAbsolutePath();
            temp   = m_activity.getCacheDir().getAbsolutePath();
        }

        initializeFileManagerInternal(m_assetMgr, expDir, temp);
    }

    /**
     * Overrides Thread.run, so the native loop runs on this new thread once super.start is called.
     */
    public native void      run();
    public native void      quit();
    public native void      queue(Runnable runnable, boolean wait);
    public native  void     notifyTouchEvent(int action,
                                             int itemNb,
                                             int[] itemIds,
                                             float[] coords);
    public native  void     notifyKeyEvent(int keyCode, boolean down);
    public native  void     notifyAcceleratorEvent(float x,
                                                   float y,
                                                   float z);
    public native  void     notifyUrlOpened(String url);
    public native  void     setActivityState(int state);
    public native  void     setScreenOrientation(int orientation);
    public native  void     setScreenLocked(boolean locked);
    public native  void     setRenderingSurface(Surface surface);
    public native  void     setShowGroup(int mask);
    public native  void     activateSurfaceWatchdog();

    //////////////////////////////////////////////////////////////////////////
    // JNI callbacks
    private void surfaceWatchdogCallback()
    {
        // Runs on whichever thread native code calls it from; the view change is posted to the UI
        // thread.
        Application.trace("Surface watchdog callback was triggered by engine!");
        final Runnable action = new Runnable() {
            public void run(){
                m_activity.pulseSurfaceViewVisibility();
            }
        };
        Application.runInUiThread(action);
    }

    @SuppressWarnings("unused")
    private void finishActivity()
    {
        if (!m_sentFinish)
        {
            Activity activity = m_activity;

            Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            activity.finish();
                        }
                    };

            Application.runInUiThread(r);

            // Set right after posting, so later calls post nothing more.
            m_sentFinish = true;
        }
    }

    @SuppressWarnings("unused")
    private void updateCustomStatInt(String name, int v, int colorRgb)
    {
        // Stat calls go straight to the debug view on the calling thread; only the redraw in
        // updateDebugView is posted.
        m_activity.getDebugView().addStatInt(name, v, colorRgb);
    }

    @SuppressWarnings("unused")
    private void updateCustomStatFloat(String name, float v, int colorRgb)
    {
        m_activity.getDebugView().addStatFloat(name, v, colorRgb);
    }

    @SuppressWarnings("unused")
    private void updateCustomStatBoolean(String name, boolean v, int colorRgb)
    {
        m_activity.getDebugView().addStatBoolean(name, v, colorRgb);
    }

    @SuppressWarnings("unused")
    private void updateCustomStatString(String name, String v, int colorRgb)
    {
        m_activity.getDebugView().addStatString(name, v, colorRgb);
    }

    @SuppressWarnings("unused")
    private void updateGraph(float[] values, float baseline, int colorRgb)
    {
        m_activity.getDebugView().addGraph(values, baseline, colorRgb);
    }

    @SuppressWarnings("unused")
    private void flushCustomStat()
    {
        m_activity.getDebugView().flushStat();
    }

    @SuppressWarnings("unused")
    private void updateDebugView()
    {
        // Posting the shared runnable queues the invalidate on the view's UI thread.
        m_activity.getDebugView().post(m_runnableRedrawDebugGraph);
    }

    public Runnable getRunnableRedrawDebugGraph()
    {
        return m_runnableRedrawDebugGraph;
    }
}
