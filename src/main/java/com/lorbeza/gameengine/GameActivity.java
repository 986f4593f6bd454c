/*
 * Hosts the game on Android. It builds a full-screen RelativeLayout holding a SurfaceView, a
 * centered activity indicator and, for a debug engine, a debug view with three buttons. It starts
 * one GameThread in onStart and quits and joins it in onDestroy. In between, it forwards
 * accelerometer, touch, key, screen-lock, surface, orientation, lifecycle and URL events to that
 * thread, mostly only while m_threadState is RUNNING. Surface visibility is reference-counted:
 * onStop and screen-off each hide it one step, and onStart and unlock show it again 50 ms later
 * through the main-looper Handler.
 */
package com.lorbeza.gameengine;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Hashtable;
import java.util.List;

public class GameActivity extends Activity {

	/**
	 * Boolean indicating if the JNI library was loaded.
	 */
	private static boolean s_loadedJni;

	/**
	 * Interface for this activity's window surface view.
	 */
	private SurfaceView m_surfaceView;
	
	/**
	 * Interface to the relative layout attached to this activity's window
	 */
	private RelativeLayout m_rootLayout;
	
	/**
	 * Activity indicator for this activity, with infinite animation.
	 */
	private ProgressBar m_activityIndicator;
	
	/**
	 * The various callbacks for this activity.
	 */
	private DelayedShowSurfaceCb m_delayedShowSurfaceCb;
	private LockCb m_lockCb;
	/**
	 * Built once in onCreate for screen off, screen on and user present, and reused by every
	 * registration in onStart.
	 */
	private IntentFilter m_lockCbFilter;
	private AcceleratorCb m_accelCb;
	private TouchCb m_touchCb;
	/**
	 * Request code to callback. Hashtable methods are synchronized, and it throws
	 * NullPointerException on a null callback.
	 */
	private Hashtable<Integer, IActivityResultCallback> m_activityCb;

	/**
	 * Surface view show count: the view is visible while this is positive.
	 */
	private int m_surfaceViewVisibilityCount;

	/**
	 * Interface to the system's sensor manager.
	 */
	private SensorManager m_sensorManager;
	
	/**
	 * Current surface being displayed.
	 */
	private Surface m_surface;
	
	/**
	 * Is the screen currently locked?
	 */
	private boolean m_locked;
	
	/**
	 * Are we waiting for the device to unlock so that we can unregister the screen lock BroadcastReceiver?
	 */
	private boolean m_waitUnlock;
	
	/**
	 * Mirror of the game thread's debug graph group.
	 */
	private int m_showGroup;
	
	/**
	 * Screen DPI.
	 */
	private float m_dpiX;
	/**
	 * Both DPI values are read once in initializeEngineStuff from the default display's metrics.
	 */
	private float m_dpiY;
	
	/**
	 * Debug view and buttons.
	 */
	private DebugView m_debugView;
	private Button m_debugPreviousButton;
	private Button m_debugNextButton;
	private Button m_debugSwitchButton;
	
	/**
	 * Debug view orientation.
	 */
	private int m_debugViewOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * Game thread state.
	 */
	final private static int THREAD_STATE_NOTSTARTED = 0;
	final private static int THREAD_STATE_RUNNING = 1;
	final private static int THREAD_STATE_QUITTED = 2;
	/**
	 * Goes NOTSTARTED, then RUNNING in onStart, then QUITTED in onDestroy after join. It never
	 * returns to NOTSTARTED, so the thread starts at most once per activity instance, and
	 * callbacks touch m_thread only while it is RUNNING.
	 */
	private int m_threadState;
	
	/**
	 * Screen delayed show flag. This is raised whenever we're backgrounded (i.e.
	 * onStop() is invoked).
	 */
	private boolean m_delayedShowSurfaceOnStart;

	/**
	 * Game thread running the engine.
	 */
	private GameThread m_thread;

	/**
	 * Sensor manager callback for this activity.
	 */
	private class AcceleratorCb implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// The listener is registered only for the accelerometer. values[0..2] are the x, y and
			// z acceleration.
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Forward to the game thread only while it's running.
				if(m_threadState == THREAD_STATE_RUNNING)
					m_thread.notifyAcceleratorEvent(event.values[0], event.values[1], event.values[2]);
			}
		}

	}

	/**
	 * Touch event callback for this activity.
	 */
	private class TouchCb implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(m_threadState == THREAD_STATE_RUNNING) {
				int eventType = event.getActionMasked();

				// For a secondary pointer going down or up, only the pointer at getActionIndex
				// changed, so only it is sent, relabelled as a plain down or up. Example: a second
				// finger with id 1 lands at index 1, giving notifyTouchEvent(ACTION_DOWN, 1, {1},
				// {x, y}).
				boolean pointerDispatch = eventType == MotionEvent.ACTION_POINTER_DOWN || eventType == MotionEvent.ACTION_POINTER_UP;

				if(pointerDispatch) {
					int pointerIndex = event.getActionIndex();
					int[] pointerIds = {	event.getPointerId(pointerIndex)	};
					float[] pointerXYs = {	event.getX(pointerIndex), event.getY(pointerIndex)	};
					if(eventType == MotionEvent.ACTION_POINTER_DOWN)
						eventType = MotionEvent.ACTION_DOWN;
					if(eventType == MotionEvent.ACTION_POINTER_UP)
						eventType = MotionEvent.ACTION_UP;
					m_thread.notifyTouchEvent(eventType, pointerIds.length, pointerIds, pointerXYs);
				} else {
					// Every other action (down, move, up, cancel) carries all current pointers.
					// Coordinates are interleaved: two pointers give {x0, y0, x1, y1}.
					final int pointerCount = event.getPointerCount();

					int[] pointerIds = new int[pointerCount];
					for(int l = 0; l < pointerCount; ++l) {
						pointerIds[l] = event.getPointerId(l);
					}

					float[] pointerXYs = new float[pointerCount * 2];
					for(int l = 0; l < pointerCount; ++l) {
						pointerXYs[l * 2 + 0] = event.getX(l);
						pointerXYs[l * 2 + 1] = event.getY(l);
					}

					m_thread.notifyTouchEvent(eventType, pointerCount, pointerIds, pointerXYs);
				}
			}
			// Always consumed, even while the thread isn't running, so the view keeps getting the
			// rest of the gesture.
			return true;
		}
	}

	/**
	 * Shows the surface view again after a short delay.
	 */
	private class DelayedShowSurfaceCb implements Runnable {

		@Override
		public void run() {
			Application.trace("Delayed surface re-creation happening now.");
			// The watchdog is armed only if this increment actually left the count positive.
			if(setSurfaceViewVisibility(true)) {
				if(m_threadState == THREAD_STATE_RUNNING)
					m_thread.activateSurfaceWatchdog();
			}
		}
	}
	
	/**
	 * Counted show/hide of the surface view. The view is shown when the count reaches 1 and hidden
	 * when it reaches 0. Returns whether the view should be visible.
	 */
	public boolean setSurfaceViewVisibility(boolean show) {
		// Example: the count starts at 1. onStop takes it to 0 and hides the view; the delayed
		// show from onStart takes it back to 1 and shows it. Two hides from 1 leave -1, and then
		// two shows are needed before the view reappears.
		if(show) {
			++ m_surfaceViewVisibilityCount;
			Application.trace("Attempting to show surface view, show count = %d", m_surfaceViewVisibilityCount);
			if(m_surfaceViewVisibilityCount == 1) {
				m_surfaceView.setVisibility(View.VISIBLE);
			}
		} else {
			-- m_surfaceViewVisibilityCount;
			Application.trace("Attempting to hide surface view, show count = %d", m_surfaceViewVisibilityCount);
			if(m_surfaceViewVisibilityCount == 0) {
				m_surfaceView.setVisibility(View.INVISIBLE);
			}
		}
		
		return m_surfaceViewVisibilityCount > 0;
	}
	
	private void setSurfaceViewVisibleDelayed() {
		Application.trace("Posting delated surface show in 50ms.");
		// Each post of the shared runnable runs separately, so two posts add two to the count.
		Application.getHandler().postDelayed(m_delayedShowSurfaceCb, 50);
	}
	
	/**
	 * Hides now and shows after 50 ms, so the net count is unchanged. The view only flickers when
	 * the count was exactly 1.
	 */
	public void pulseSurfaceViewVisibility() {
		Application.trace("Attempting to nudge surface view into working properly.");
		setSurfaceViewVisibility(false);
		setSurfaceViewVisibleDelayed();
	}
	
	/**
	 * Screen lock event callback for this activity.
	 */
	private class LockCb extends BroadcastReceiver {

		private boolean isLockScreenEnabled() {
			KeyguardManager kgm = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			// True while the keyguard is showing.
			boolean lockScreenEnabled = kgm.inKeyguardRestrictedInputMode();
			Application.trace("Lock screen is %s.", lockScreenEnabled ? "enabled" : "disabled");
			return lockScreenEnabled;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Application.trace("GameActivity.LockCb.onReceive(\"%s\")", intent.getAction());
		
			if(m_threadState == THREAD_STATE_RUNNING) {
				String intentAction = intent.getAction();
				
				if(Intent.ACTION_SCREEN_OFF.equals(intentAction)) {
					// m_locked makes each lock hide once and each unlock show once, keeping the
					// count balanced.
					if(m_locked == false) {
						m_locked = true;
						m_thread.setScreenLocked(true);
						setSurfaceViewVisibility(false);
					}
				} else if (   (Intent.ACTION_SCREEN_ON.equals(intentAction) && !isLockScreenEnabled())
						   || Intent.ACTION_USER_PRESENT.equals(intentAction)) {
					if(m_locked == true) {
						m_locked = false;
						m_thread.setScreenLocked(false);
						
						// Deferred unregistering.
						if(m_waitUnlock) {
							unregisterReceiver(m_lockCb);
							m_waitUnlock = false;
						}
						
						setSurfaceViewVisibleDelayed();
					}
				}
			}
		}
	}

	/**
	 * Surface view callback for this activity.
	 */
	private class SurfaceCb implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Application.trace("GameActivity.SurfaceCb.surfaceChanged(%dx%d fmt=%d)", width, height, format);
			
			if(m_threadState == THREAD_STATE_RUNNING) {
				// surfaceCreated and surfaceChanged both hand the holder's current surface to the
				// thread. Surface events arriving while the thread isn't running are dropped.
				m_surface = holder.getSurface();
				m_thread.setRenderingSurface(m_surface);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Application.trace("GameActivity.SurfaceCb.surfaceCreated");

			if(m_threadState == THREAD_STATE_RUNNING) {
				m_surface = holder.getSurface();
				m_thread.setRenderingSurface(m_surface);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Application.trace("GameActivity.SurfaceCb.surfaceDestroyed");
			if(m_threadState == THREAD_STATE_RUNNING) {
				// The thread is given null before the field is cleared.
				m_thread.setRenderingSurface(null);
				m_surface = null;
			}
		}
		
	}

	/**
	 * Initialization.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come first: Application.isDebug further down is native and needs the library. trace
		// only tolerates its absence.
		loadJniLibrary();
		
		Application.trace("GameActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// Remove the window background.
		getWindow().setBackgroundDrawable(null);
	
		// Create activity UI elements.
		m_rootLayout = new RelativeLayout(this);
		// Every view added later goes into this full-screen layout.
		addContentView(m_rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	
		m_surfaceView = new SurfaceView(this);
		// The view is added visible, so the show/hide count starts at 1 to match.
		m_surfaceViewVisibilityCount = 1;				// Very important: the surface view is visible from the start!
		addView(m_surfaceView);
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Wrap-content, centered in the parent; used only by the activity indicator.
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);					// Hug the middle of the screen

		// Create activity indicator.
		m_activityIndicator = new ProgressBar(this);		// Owned by m_rootLayout.
		m_activityIndicator.setIndeterminate(true);
		m_activityIndicator.setLayoutParams(rlp);

		// Hidden until setActivityIndicatorEnabled(true).
		m_activityIndicator.setVisibility(View.GONE);
		
		m_rootLayout.addView(m_activityIndicator, rlp);
		
		// A debug engine gets the debug view (MENU long-press shows it).
		if(Application.isDebug()) createDebugView();
		
		// Initialize some objects.
		m_delayedShowSurfaceCb = new DelayedShowSurfaceCb();
		m_lockCb = new LockCb();
		m_lockCbFilter = new IntentFilter();
		m_lockCbFilter.addAction(Intent.ACTION_SCREEN_OFF);
		m_lockCbFilter.addAction(Intent.ACTION_SCREEN_ON);
		m_lockCbFilter.addAction(Intent.ACTION_USER_PRESENT);
		m_accelCb = new AcceleratorCb();
		m_touchCb = new TouchCb();
		m_activityCb = new Hashtable<Integer, IActivityResultCallback>();
		// Constructed here but started in onStart.
		m_thread = new GameThread(this);
		m_threadState = THREAD_STATE_NOTSTARTED;
		
		// Other initializations.
		initializeEngineStuff();
	}

	/**
	 * Called only when the native side reports a debug build. The buttons sit at fixed pixel
	 * offsets in a row along the top.
	 */
	protected void createDebugView() {
		/*
		 * Debug view.
		 */
		m_debugView = new DebugView(this);				// 1. Create debug view
		m_debugView.setVisibility(View.GONE);			// 2. Disable by default
		addView(m_debugView);						// 3. Add view to activity
		// Mirrors the group index on the game thread and starts at 0.
		m_showGroup = 0;

		m_debugPreviousButton = new Button(this);
		m_debugPreviousButton.setText("Previous");
		m_debugPreviousButton.setVisibility(View.INVISIBLE);
		m_debugPreviousButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick (View v) {
				// Previous stops at 0; Next checks no upper bound.
				if (m_showGroup > 0) {
					// The same new index goes to the view and the thread, then the redraw runnable
					// runs on the view's UI queue.
					m_debugView.setShowGroup( --m_showGroup);
					m_thread.setShowGroup(m_showGroup);
					m_debugView.post(m_thread.getRunnableRedrawDebugGraph());
				}
			}
		} );
		addView(m_debugPreviousButton, 30, 30, 150, 50);

		m_debugNextButton = new Button(this);
		m_debugNextButton.setText("Next");
		m_debugNextButton.setVisibility(View.INVISIBLE);
		m_debugNextButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick (View v) {
				m_debugView.setShowGroup( ++m_showGroup);
				m_thread.setShowGroup(m_showGroup);
				m_debugView.post(m_thread.getRunnableRedrawDebugGraph());
			}
		} );
		addView(m_debugNextButton, 210, 30, 150, 50);
		
		m_debugSwitchButton = new Button(this);
		m_debugSwitchButton.setText("Switch");
		m_debugSwitchButton.setVisibility(View.INVISIBLE);
		m_debugSwitchButton.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick (View v) {
				if (Configuration.ORIENTATION_PORTRAIT == m_debugViewOrientation)
					m_debugViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
				else
					m_debugViewOrientation = Configuration.ORIENTATION_PORTRAIT;

				// After the flip, onConfigurationChanged shows the view again once the device
				// enters the chosen orientation.
				hideDebugView();
			}
		} );
		addView(m_debugSwitchButton, 390, 30, 150, 50);
	}
	
	protected void showDebugView()
	{
		// Each debug method is a no-op when no debug view was created.
		if (null != m_debugView){
			m_debugView.setVisibility(View.VISIBLE);
			m_debugPreviousButton.setVisibility(View.VISIBLE);
			m_debugNextButton.setVisibility(View.VISIBLE);
			m_debugSwitchButton.setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideDebugView()
	{
		if (null != m_debugView){
			m_debugView.setVisibility(View.INVISIBLE);
			m_debugPreviousButton.setVisibility(View.INVISIBLE);
			m_debugNextButton.setVisibility(View.INVISIBLE);
			m_debugSwitchButton.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void toggleDebugView()
	{
		if (null != m_debugView) {
			// GONE, the state at creation, counts as not visible, so the first toggle shows the
			// view.
			if (m_debugView.getVisibility() == View.VISIBLE) {
				hideDebugView();
			} else {
				showDebugView();
			}
		}
	}
	
	/**
	 * Starting the activity.
	 */
	@Override
	protected void onStart() {
		Application.trace("GameActivity.onStart()");
		
		super.onStart();
	
		// The thread is started only on the first onStart.
		if(m_threadState == THREAD_STATE_NOTSTARTED) {
			m_thread.start();
			m_threadState = THREAD_STATE_RUNNING;
		}
		
		// A receiver kept registered by onStop while locked is still registered, so it isn't
		// registered twice. The flag is cleared so the next onStop decides again.
		if(m_waitUnlock) {
			m_waitUnlock = false;
		} else {
			registerReceiver(m_lockCb, m_lockCbFilter);
		}
			
		// Accelerometer registration.
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		m_sensorManager.registerListener(m_accelCb, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		
		// The surface view hidden in onStop() is shown again after a short delay.
		if(m_delayedShowSurfaceOnStart) {
			setSurfaceViewVisibleDelayed();
			m_delayedShowSurfaceOnStart = false;
		}
		
		if (m_threadState == THREAD_STATE_RUNNING) {
			// Resent on each start because the orientation may have changed while stopped.
			m_thread.setScreenOrientation( getResources().getConfiguration().orientation );
		}
	}

	/**
	 * Restarting the activity.
	 */
	@Override
	protected void onRestart() {
		Application.trace("GameActivity.onRestart()");
		super.onRestart();
		
		// Lifecycle reports are PAUSED on restart, then RUNNING on resume, PAUSED on pause and
		// STOPPED on stop.
		if(m_threadState == THREAD_STATE_RUNNING)
			m_thread.setActivityState(GameThread.ACTIVITY_STATE_PAUSED);
	}
	
	/**
	 * Reactivating the activity.
	 */
	@Override
	protected void onResume() {
		Application.trace("GameActivity.onResume()");
		super.onResume();
		
		if(m_threadState == THREAD_STATE_RUNNING)
			m_thread.setActivityState(GameThread.ACTIVITY_STATE_RUNNING);
	}

	/**
	 * Suspending the activity.
	 */
	@Override
	protected void onPause() {
		Application.trace("GameActivity.onPause()");

		if(m_threadState == THREAD_STATE_RUNNING)
			m_thread.setActivityState(GameThread.ACTIVITY_STATE_PAUSED);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Application.trace("GameActivity.onStop()");

		// Hide the surface view; it is shown again in onStart whenever this flag is raised.
		if(!m_delayedShowSurfaceOnStart){
			setSurfaceViewVisibility(false);
			m_delayedShowSurfaceOnStart = true;
		}
		
		// Accelerometer unregistration.
		m_sensorManager.unregisterListener(m_accelCb);
		m_sensorManager = null;

		// Screen lock: deferred unregistration.
		if(m_locked) {
			Application.trace("Screen is locked, delaying unregistration of lock broadcast receiver.");
			m_waitUnlock = true;
		} else {
			unregisterReceiver(m_lockCb);
		}

		if(m_threadState == THREAD_STATE_RUNNING)
			m_thread.setActivityState(GameThread.ACTIVITY_STATE_STOPPED);
		
		super.onStop();
	}

	/**
	 * Pause, quit.
	 */
	@Override
	protected void onDestroy() {
		Application.trace("GameActivity.onDestroy()");
		if(m_waitUnlock) {
			unregisterReceiver(m_lockCb);
			m_waitUnlock = false;
		}
		
		if(m_threadState == THREAD_STATE_RUNNING) {
			// Quits, then blocks the UI thread until the game thread ends. An interrupt is
			// swallowed and the state still becomes QUITTED.
			m_thread.quit();

			try {
				m_thread.join();
			} catch(InterruptedException e) {
			}

			m_threadState = THREAD_STATE_QUITTED;
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Application.trace("GameActivity.onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);

		if(m_threadState == THREAD_STATE_RUNNING) {
			m_thread.setScreenOrientation(newConfig.orientation);
		}
		
		// The debug view is shown only in the orientation chosen with the Switch button.
		if ( newConfig.orientation == m_debugViewOrientation )
			showDebugView();
		else
			hideDebugView();
	}
	
	/**
	 * Key events.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Application.trace("GameActivity.onKeyDown(%d, repeat=%d, long=%b)", keyCode, event.getRepeatCount(), event.isLongPress());
		
		boolean result = true;

		// An unlisted key, or a thread that isn't running, returns false so the system handles it,
		// for example volume keys.
		if(isKeyHandled(keyCode) && m_threadState == THREAD_STATE_RUNNING) {
			// isLongPress is set on the first repeat, so the debug view toggles once per hold. The
			// initial MENU down was already sent.
			if(keyCode == KeyEvent.KEYCODE_MENU && m_debugView != null && event.isLongPress() && event.getRepeatCount() == 1) {
				toggleDebugView();
			} else {
				// Repeats are dropped, so holding a key sends one down here and one up from
				// onKeyUp.
				if(event.getRepeatCount() == 0) {
					m_thread.notifyKeyEvent(keyCode, true);
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Application.trace("GameActivity.onKeyUp(%d)", keyCode);

		boolean result = true;
		
		if(isKeyHandled(keyCode) && m_threadState == THREAD_STATE_RUNNING) {
				m_thread.notifyKeyEvent(keyCode, false);
		} else {
			result = false;
		}
		
		return result;
	}

	@Override
	public void onBackPressed() {
		// The game itself handles the back key.
	}
	
	/**
	 * Forwards the data URI of a new intent to the game thread.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String intentUri = intent.getDataString();
		Application.trace("GameActivity.onNewIntent(%s)", intentUri);
		// getDataString is null for intents without data, and empty strings are skipped too.
		if(intentUri != null && intentUri.length() > 0) {
			m_thread.notifyUrlOpened(intentUri);
		}
	}
	
	public void addActivityResultCallback(int requestCode, IActivityResultCallback cb) {
		// A second registration for the same code replaces the first.
		m_activityCb.put(requestCode, cb);
	}
	
	public void removeActivityResultCallback(int requestCode) {
		m_activityCb.remove(requestCode);
	}
	
	/**
	 * Simple pass-through to callbacks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Application.trace("GameActivity.onActivityResult(%d, %d)", requestCode, resultCode);
		
		IActivityResultCallback cb = m_activityCb.get(requestCode);
		// Unknown codes are ignored. A callback stays registered after use until
		// removeActivityResultCallback.
		if(cb != null) {
			cb.onActivityResult(resultCode, data);
		}
	}
	
	/**
	 * Whitelist of keys forwarded to the game thread; all others go to the system.
	 */
	private static boolean isKeyHandled(int keyCode) {
		boolean result;
		
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_NUMPAD_0:
			case KeyEvent.KEYCODE_NUMPAD_1:
			case KeyEvent.KEYCODE_NUMPAD_2:
			case KeyEvent.KEYCODE_NUMPAD_3:
			case KeyEvent.KEYCODE_NUMPAD_4:
			case KeyEvent.KEYCODE_NUMPAD_5:
			case KeyEvent.KEYCODE_NUMPAD_6:
			case KeyEvent.KEYCODE_NUMPAD_7:
			case KeyEvent.KEYCODE_NUMPAD_8:
			case KeyEvent.KEYCODE_NUMPAD_9:
			case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
			case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
			case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
			case KeyEvent.KEYCODE_NUMPAD_ADD:
			case KeyEvent.KEYCODE_NUMPAD_DOT:
			case KeyEvent.KEYCODE_CTRL_LEFT:
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_COMMA :
			case KeyEvent.KEYCODE_PERIOD:
			case KeyEvent.KEYCODE_ENTER :
			case KeyEvent.KEYCODE_TAB :
			case KeyEvent.KEYCODE_SPACE :
			case KeyEvent.KEYCODE_SLASH:
			case KeyEvent.KEYCODE_AT:
			case KeyEvent.KEYCODE_NUM:
			case KeyEvent.KEYCODE_MENU :
			case KeyEvent.KEYCODE_SEARCH :
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_DEL :
			case KeyEvent.KEYCODE_FORWARD_DEL :
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_B:
			case KeyEvent.KEYCODE_C:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_E:
			case KeyEvent.KEYCODE_F:
			case KeyEvent.KEYCODE_G:
			case KeyEvent.KEYCODE_H:
			case KeyEvent.KEYCODE_I:
			case KeyEvent.KEYCODE_J:
			case KeyEvent.KEYCODE_K:
			case KeyEvent.KEYCODE_L:
			case KeyEvent.KEYCODE_M:
			case KeyEvent.KEYCODE_N:
			case KeyEvent.KEYCODE_O:
			case KeyEvent.KEYCODE_P:
			case KeyEvent.KEYCODE_Q:
			case KeyEvent.KEYCODE_R:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_T:
			case KeyEvent.KEYCODE_U:
			case KeyEvent.KEYCODE_V:
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_Y:
			case KeyEvent.KEYCODE_Z:
			case KeyEvent.KEYCODE_CAPS_LOCK:
			case KeyEvent.KEYCODE_F1:
			case KeyEvent.KEYCODE_F2:
			case KeyEvent.KEYCODE_F3:
			case KeyEvent.KEYCODE_F4:
			case KeyEvent.KEYCODE_F5:
			case KeyEvent.KEYCODE_F6:
			case KeyEvent.KEYCODE_F7:
			case KeyEvent.KEYCODE_F8:
			case KeyEvent.KEYCODE_F9:
			case KeyEvent.KEYCODE_F10:
			case KeyEvent.KEYCODE_F11:
			case KeyEvent.KEYCODE_F12:
			case KeyEvent.KEYCODE_SEMICOLON:
			case KeyEvent.KEYCODE_LEFT_BRACKET:
			case KeyEvent.KEYCODE_RIGHT_BRACKET:
			case KeyEvent.KEYCODE_MINUS:
			case KeyEvent.KEYCODE_EQUALS:
			case KeyEvent.KEYCODE_BACKSLASH:
			case KeyEvent.KEYCODE_APOSTROPHE:
				result = true;
				break;
				
			default:
				result = false;
				break;
		}
		
		return result;
	}

	/**
	 * Loads the JNI library named in this activity's meta-data.
	 */
	private void loadJniLibrary() {
		// Static, so the library loads once per process even if the activity is recreated.
		if(!s_loadedJni) {
			ActivityInfo ai = null;
			try {
				PackageManager pm = getPackageManager();
				ComponentName cn = getIntent().getComponent();
				// Meta-data is filled only with GET_META_DATA. A lookup failure leaves ai null and
				// loads nothing.
				ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}

			if (ai != null) {
				String soName = ai.metaData.getString("com.lorbeza.gameengine.soname");
				Log.d("LorbezaSDK/JNI", String.format("Loading JNI library \"%s\".", soName));
				// loadLibrary takes the bare name, without the lib prefix or .so suffix.
				System.loadLibrary(soName);
				// Set only after the load returns, so a throwing load leaves it false.
				s_loadedJni = true;
			}
		}
	}

	/**
	 * Misc. engine-related initializations.
	 */
	private void initializeEngineStuff() {
		// While this activity is in front, the hardware volume buttons adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Get screen DPI.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_dpiX = metrics.xdpi;
		m_dpiY = metrics.ydpi;
		
		// Surface and touch events of the game surface are routed to the game thread from here on.
		m_surfaceView.getHolder().addCallback(new SurfaceCb());
		m_surfaceView.setOnTouchListener(m_touchCb);
	}

	/**
	 * Margins are pixels from the parent's top-left. Example: addView(v, 210, 30, 150, 50) gives a
	 * 150x50 box 210 px from the left and 30 px from the top. Centered callers pass zero margins.
	 */
	private static RelativeLayout.LayoutParams makeLayoutParams(int x, int y, int w, int h, boolean centered) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		if (centered)
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}
	
	private void bringDebugViewToFront(View addedView) {
		// Re-raised after every add, except when the added view is the debug view itself.
		if (m_debugView != null && m_debugView != addedView)
			m_debugView.bringToFront();
	}
	
	public DebugView getDebugView() {
		return m_debugView;
	}
	
	public void addView(View v) {
		m_rootLayout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bringDebugViewToFront(v);
	}

	public void addView(View v, int x, int y, int w, int h) {
		m_rootLayout.addView(v, makeLayoutParams(x, y, w, h, false));
		bringDebugViewToFront(v);
	}

	/**
	 * Add view in the center of the screen.
	 */
	public void addCenteredView(View v, int w, int h) {
		m_rootLayout.addView(v, makeLayoutParams(0, 0, w, h, true));
		bringDebugViewToFront(v);
	}

	/**
	 * Replaces the layout params only; the debug view is not re-raised.
	 */
	public void moveView(View v, int x, int y, int w, int h) {
		v.setLayoutParams(makeLayoutParams(x, y, w, h, false));
	}

	/**
	 * Remove view from the activity's hierarchy.
	 */
	public void removeView(View v) {
		m_rootLayout.removeView(v);
	}
	
	/**
	 * Enable touch events dispatched to this activity to be relayed to its GameThread.
	 */
	public void enableTouchRelay(View view) {
		// Extra views share the surface view's TouchCb, so their touches use the same coordinate
		// packing.
		view.setOnTouchListener(m_touchCb);
	}
	
	/**
	 * Shows or hides the activity indicator on the UI thread.
	 */
	public void setActivityIndicatorEnabled(final boolean enabled) {
		// Posted to the main looper, so this can be called from any thread.
		Application.runInUiThread(new Runnable() {
			@Override
			public void run() {
				if(enabled) {
					// Raised so it stays above views added after it.
					m_activityIndicator.bringToFront();
					m_activityIndicator.setVisibility(View.VISIBLE);
				} else {
					m_activityIndicator.setVisibility(View.GONE);
				}
			}
		});
	}
	public boolean isActivityIndicatorEnabled() {
		// Reads the current visibility, so it lags a setActivityIndicatorEnabled call whose
		// runnable hasn't run yet.
		return m_activityIndicator.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Query whether there's an activity resolving to <url>.
	 */
	public boolean canOpenUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo> resolveInfo = this.getPackageManager().queryIntentActivities(browserIntent, 0);
		// True when at least one activity resolves a VIEW intent for the parsed URL.
		return resolveInfo.size() > 0;
	}
	
	/**
	 * Open a web browser or any suitable application to visit "url".
	 */
	public boolean openUrl(final String url) {
		// Returns as soon as a receiver exists; the activity is started later on the UI thread
		// with a freshly built intent.
		boolean hasReceiver = canOpenUrl(url);
		
		if(hasReceiver) {
			// Start the activity from the UI thread.
			Application.runInUiThread(new Runnable() {
				@Override
				public void run() {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					GameActivity.this.startActivity(browserIntent);
				}
			});
		}
		
		return hasReceiver;
	}
}
