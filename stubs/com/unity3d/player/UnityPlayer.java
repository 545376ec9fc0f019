// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player). The engine is a host program
// and is not rebuilt: this view only takes the lifecycle calls, keeps the master-audio mute state
// and delivers UnitySendMessage by printing each message as one line on standard output and
// keeping it in a list that a test or the start runner reads.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** The activity that shows the player; set by UnityPlayerActivity.onCreate. */
    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    private boolean masterAudioMuted;
    private PhoneStateListener phoneStateListener;

    public UnityPlayer(Context context) {
        this(context, null);
    }

    /**
     * Ignores lifecycleEvents in this stub, unlike Unity, which calls its onUnityPlayerUnloaded
     * and onUnityPlayerQuitted.
     */
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Delivery to the game's C#: one line "gameObject method message" per message. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }

    /** The lines sent so far, oldest first. */
    public static List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }

    /** Mutes the game's sound while a call rings. Subclasses may replace the way calls are watched. */
    protected void addPhoneCallListener() {
        if (phoneStateListener != null) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                nativeMuteMasterAudio(state == TelephonyManager.CALL_STATE_RINGING);
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Only records the flag in this stub, whereas in Unity this is a native engine call that mutes
     * the game's audio.
     */
    private void nativeMuteMasterAudio(boolean muted) {
        masterAudioMuted = muted;
    }

    boolean isMasterAudioMuted() {
        return masterAudioMuted;
    }

    // The engine's own work on these calls (game loop, rendering, audio) is not here.
    public void pause() {
    }

    /** Starts watching calls, as the engine does each time it resumes. */
    public void resume() {
        addPhoneCallListener();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    /**
     * Does nothing in this stub, unlike Unity, which passes the warning to the engine to raise
     * Application.lowMemory in the game.
     */
    public void lowMemory() {
    }

    public void destroy() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }
    }
}
