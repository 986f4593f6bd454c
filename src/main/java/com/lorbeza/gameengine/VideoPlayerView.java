/*
 * Wraps one MediaPlayer whose video output follows this view's surface. The holder callback
 * registered in the constructor attaches the display when the surface is created and detaches it
 * when the surface is destroyed. setAssetName opens an asset by file descriptor and prepares the
 * player synchronously, tracing any failure instead of throwing. The playback and settings methods
 * pass straight to the player. stop also releases the player, which the final field never
 * replaces.
 */
package com.lorbeza.gameengine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a video from the app's assets into its own surface, once that surface exists.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback
{
    // attributes
    private final MediaPlayer m_player = new MediaPlayer();

    // constructor
    public VideoPlayerView(Context context)
    {
        super(context);
        // Without this registration, setDisplay would never be called and the player would have no
        // surface to draw into.
        getHolder().addCallback(this);
    }

    // opens the named asset and prepares the player
    public void setAssetName(String name)
    {
        try
        {
            AssetFileDescriptor afd = getContext().getAssets().openFd(name);
            // The offset and length pick the asset's bytes out of the file behind the descriptor.
            m_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare() blocks until the player is ready, so the caller's thread waits here.
            m_player.prepare();
        }
        catch(Exception e)
        {
            // Any failure, including a missing asset, is only traced, and the player keeps
            // whatever state the failed step left.
            Application.trace("Cannot open video asset %s: %s", name, e);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        m_player.setOnCompletionListener(listener);
    }

    // playback
    public void start()
    {
        m_player.start();
    }

    public void stop()
    {
        m_player.stop();
        // After release, the player can no longer be started again.
        m_player.release();
    }

    public void pause()
    {
        m_player.pause();
    }

    public void resume()
    {
        // start() on a paused player continues from the paused position.
        m_player.start();
    }

    public void seekTo(int milliseconds)
    {
        m_player.seekTo(milliseconds);
    }

    public int getCurrentPosition()
    {
        return m_player.getCurrentPosition();
    }

    // settings
    public void setLooped(boolean looped)
    {
        m_player.setLooping(looped);
    }

    public void setVolume(float volume)
    {
        m_player.setVolume(volume, volume);
    }

    public void setScalingMode(int mode)
    {
        m_player.setVideoScalingMode(mode);
    }

    // surface callbacks
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Video is only rendered once the surface exists, which may be after setAssetName.
        m_player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Detaches the display so the player no longer draws into a destroyed surface.
        m_player.setDisplay(null);
    }
}
