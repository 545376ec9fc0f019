/*
 * Lets the player mute its master audio while the phone rings, on devices at API 31 and above,
 * using a call-state callback in place of the base class's listener. The two-argument constructor
 * stores the context and telephony manager, addPhoneCallListener registers one callback, and
 * destroy removes it before the base class shuts down. The listener flag links these three steps.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * android 12 (API 31) 及以上重写基类的addPhoneCallListener()，改用TelephonyCallback监听通话状态，
 * 来电响铃时通过反射调用nativeMuteMasterAudio静音，其它状态取消静音。
 **/
public class CustomUnityPlayer extends UnityPlayer {
    private static final String TAG = "<CustomUnityPlayer>";
    private TelephonyManager telephonyManager;
    private Context mContext;
    /**
     * True only after a callback has been registered; it blocks a second registration and decides
     * whether destroy unregisters.
     */
    private boolean phoneCallListenerAdded = false;
    private TelephonyCallback telephonyCallback;

    public CustomUnityPlayer(Context context) {
        super(context);
    }

    public CustomUnityPlayer(Context context, IUnityPlayerLifecycleEvents pLifeCycleListener) {
        super(context, pLifeCycleListener);
        try {
            mContext = context;
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            phoneCallListenerAdded = false;
        } catch (Exception e) {
            Log.e(TAG, "CustomUnityPlayer: " + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void addPhoneCallListener() {
        // Older versions keep the base class's own listener, so this class only changes behaviour
        // from API 31 on.
        if (Build.VERSION.SDK_INT >= 31) {
            addPhoneCallListenerOnBuildVersionOver31();
        } else {
            super.addPhoneCallListener();
        }
    }

    private void addPhoneCallListenerOnBuildVersionOver31() {
        try {
            // Only the two-argument constructor sets the context and manager, so after the
            // one-argument constructor this method registers nothing.
            if (mContext == null) {
                return;
            }
            if (telephonyManager == null) {
                return;
            }
            if (phoneCallListenerAdded) {
                return;
            }

            int checkSelfPermissionResult = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            // Returns without setting the flag, so a later call can register once the permission
            // is granted.
            if (checkSelfPermissionResult != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // State changes are delivered on the main thread.
            Executor executor = mContext.getMainExecutor();
            telephonyCallback = new CallStateListener() {
                @Override
                public void onCallStateChanged(int state) {
                    Log.d(TAG, "onCallStateChanged: " + state);
                    // Ringing mutes; idle or off-hook passes false and unmutes.
                    muteMasterAudio(state == TelephonyManager.CALL_STATE_RINGING);
                }
            };
            telephonyManager.registerTelephonyCallback(executor, telephonyCallback);
            // Set only after registration returns; if it throws, the flag stays false.
            phoneCallListenerAdded = true;
        } catch (Exception e) {
            Log.e(TAG, "addPhoneCallListenerOnBuildVersionOver31: ", e);
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (phoneCallListenerAdded) {
            telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            telephonyCallback = null;
            phoneCallListenerAdded = false;
        }
        super.destroy();
    }

    private void muteMasterAudio(boolean isMuted) {
        try {
            // nativeMuteMasterAudio 声明在基类 UnityPlayer 中
            Method method = UnityPlayer.class.getDeclaredMethod("nativeMuteMasterAudio", boolean.class);
            method.setAccessible(true);
            method.invoke(this, isMuted);
        } catch (Exception e) {
            Log.e(TAG, "muteMasterAudio: ", e);
            e.printStackTrace();
        }
    }

    /**
     * Combines the base class and the listener interface, which registration needs in one object.
     */
    private static abstract class CallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    }
}
