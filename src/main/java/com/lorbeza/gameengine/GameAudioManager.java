/*
 * Tracks whether the app holds Android audio focus for music playback and tells native code, on
 * the game thread, when focus is lost or regained. requestAudioFocus and releaseAudioFocus call
 * the system AudioManager with one shared listener, and the system calls that listener, which
 * updates the same flags. m_isSuspended links the two directions: it is set only when a held focus
 * is lost, and a later gain calls onAudioFocusGained only while it is set, so a gained notice can
 * only follow a lost one. Both request and release clear it.
 */
package com.lorbeza.gameengine;

import android.content.Context;
import android.media.AudioManager;

public class GameAudioManager
{
    //////////////////////////////////////////////////////////////////////////
    // attributes
    private GameActivity m_activity;
    private boolean      m_hasAudioFocus;
    private boolean      m_isFocusNeeded;
    private boolean      m_isSuspended;

    private AudioManager.OnAudioFocusChangeListener m_focusListener;

    //////////////////////////////////////////////////////////////////////////
    // constructor
    public GameAudioManager(GameActivity activity)
    {
        m_activity      = activity;
        m_hasAudioFocus = false;
        m_isFocusNeeded = false;
        m_isSuspended   = false;

        m_focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Application.trace("Audio Focus: %s", focusChange);

                    switch(focusChange)
                    {
                        // lost focus
                        case AudioManager.AUDIOFOCUS_LOSS:
                        // Transient and duck-able losses are handled exactly like a permanent
                        // loss; nothing here lowers the volume instead of suspending.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // A loss while focus is not held is ignored, so repeated loss
                            // callbacks produce a single onAudioFocusLost.
                            if(m_hasAudioFocus)
                            {
                                m_hasAudioFocus = false;
                                m_isSuspended   = true;

                                // The flags change on the listener's thread; only the native
                                // notification is moved to the game thread.
                                Application.runInGameThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        onAudioFocusLost();
                                    }
                                });
                            }
                            break;

                        // regain focus
                        case AudioManager.AUDIOFOCUS_GAIN:
                            m_hasAudioFocus = true;

                            // A gain with no earlier suspension, for example the first grant after
                            // a request, only updates the flag and sends nothing to native code.
                            if(m_isSuspended)
                            {
                                m_isSuspended = false;

                                Application.runInGameThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        onAudioFocusGained();
                                    }
                                });
                            }
                            break;
                    }
                }
            };
    }

    //////////////////////////////////////////////////////////////////////////
    // actions
    public final boolean    requestAudioFocus()
    {
        m_isFocusNeeded = true;

        AudioManager audio = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        if(audio == null)
        {
            Application.trace("requestAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
        }
        else
        {
            int result = audio.requestAudioFocus(m_focusListener, AudioManager.STREAM_MUSIC, 
                                                 AudioManager.AUDIOFOCUS_GAIN);
            // The OR keeps focus marked as held if the listener or an earlier request already set
            // it, even when this request is not granted.
            m_hasAudioFocus = m_hasAudioFocus || (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            // Clearing this means a later AUDIOFOCUS_GAIN will not send onAudioFocusGained for a
            // loss that happened before this request.
            m_isSuspended   = false;
            Application.trace("Request - AudioFocus = %b", m_hasAudioFocus);
        }

        return (m_hasAudioFocus);
    }

    // Release audio focus
    public final boolean releaseAudioFocus()
    {
        m_isFocusNeeded = false;

        AudioManager audio = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        // Without the service, release reports failure and focus is treated as not held.
        if(audio == null)
        {
            Application.trace("releaseAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
            return (false);
        }
        else
        {
            int result = audio.abandonAudioFocus(m_focusListener);

            // Granted means the abandon succeeded, so the focus is no longer held.
            m_hasAudioFocus = (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            m_isSuspended   = false;
            Application.trace("Release - AudioFocus = %b", m_hasAudioFocus);
        }
        return (!m_hasAudioFocus);   // since it's in the doRelease sense, we have to return true if the focus has been released
    }


    //////////////////////////////////////////////////////////////////////////
    // native callbacks
    public static native void onAudioFocusLost();
    public static native void onAudioFocusGained();
}
