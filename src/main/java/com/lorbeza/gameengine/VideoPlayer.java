package com.lorbeza.gameengine;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Drives a VideoPlayerView for native code; every view operation is posted to the UI thread in
 * call order.
 */
public class VideoPlayer
{
    // attributes
    private GameActivity    m_owner;
    private long            m_nativePtr;
    /**
     * Written on the UI thread; volatile because tell reads it on the caller's thread.
     */
    private volatile VideoPlayerView m_view;

    // constructor
    public  VideoPlayer(GameActivity owner, long nativePtr)
    {
        // initialize fields
        if(owner == null)
        {
            // Only the owner is checked; nativePtr is passed back as given.
            throw (new NullPointerException());
        }

        m_owner     = owner;
        m_nativePtr = nativePtr;
    }

    // init
    public void init(final String name)
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                // create media player view
                m_view = new VideoPlayerView(m_owner);
                // Makes the video surface draw above the game surface while staying below regular
                // views.
                m_view.setZOrderMediaOverlay(true);
                m_view.setOnCompletionListener(new MediaCb());
                m_owner.enableTouchRelay(m_view);
                m_view.setAssetName(name);
            }
        });
    }

    // flush
    public void flush()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                // Only drops the reference and does not remove the view, so call stop first if it
                // is showing.
                m_view = null;
            }
        });
    }

    // play
    public void play()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_owner.addCenteredView(m_view,
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                // Runs only after init's post; calling play before init throws on a null m_view.
                m_view.start();
            }
        });
    }

    // stop
    public void stop()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.stop();
                m_owner.removeView(m_view);
            }
        });
    }

    // pause
    public void pause()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.pause();
            }
        });
    }

    // resume
    public void resume()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.resume();
            }
        });
    }

    // seek
    public void seek(final int milliseconds)
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.seekTo(milliseconds);
            }
        });
    }

    // tell
    public int tell()
    {
        // Reads the view directly on the caller's thread; before init's post has made the view,
        // the video is at its start.
        VideoPlayerView view = m_view;
        return(view != null ? view.getCurrentPosition() : 0);
    }

    // setLoop
    public void setLoop(final boolean looped)
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.setLooped(looped);
            }
        });
    }

    // setVolume
    public void setVolume(final float volume)
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.setVolume(volume);
            }
        });
    }

    // setScalingMode
    public void setScalingMode(final int mode)
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
        {
            public void run()
            {
                m_view.setScalingMode(mode);
            }
        });
    }

    // game loop suspend / resume notification
    public void onPauseGameLoop()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
                    {
                        public void run()
                        {
                            m_view.setVisibility(View.INVISIBLE);
                        }
                    });
    }

    public void onResumeGameLoop()
    {
        // execute in UI thread
        Application.runInUiThread(new Runnable()
                    {
                        public void run()
                        {
                            m_view.setVisibility(View.VISIBLE);
                        }
                    });
    }

    // native prototypes
    private static native void onCompletion(long nativePtr);

    // inner classes
    private class MediaCb implements MediaPlayer.OnCompletionListener
    {
        public void onCompletion(MediaPlayer player)
        {
            // dispatch event to game thread
            Application.runInGameThread(new Runnable() {
                // Completion arrives on the UI thread and is forwarded to the game thread for
                // native handling.
                public void run() { VideoPlayer.onCompletion(m_nativePtr); }
            });
        }
    }
}
