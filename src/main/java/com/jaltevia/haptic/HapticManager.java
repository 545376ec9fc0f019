/*
 * Plays device vibrations for an Activity, either one of four platform predefined effects chosen
 * by a small integer id or a one-shot of a given duration and amplitude. Both paths get the
 * Vibrator through getVibrator, cancel any running vibration, and build and play the
 * VibrationEffect through reflection. Each public method returns true only when the vibrate call
 * was invoked, and false for an unknown id, a negative duration, a missing vibrator, an API level
 * too low for predefined effects, or any exception, which is logged. Amplitudes are clamped into
 * the range the platform accepts before use.
 */
package com.jaltevia.haptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.lang.reflect.Method;

/**
 * 负责处理与震动相关的逻辑。
 */
public class HapticManager {
    private final static  ILogger log = LogFactory.getLogger();

    /**
     * Ids 0 to 3 map to CLICK, DOUBLE_CLICK, TICK and HEAVY_CLICK; for example 2 plays TICK, while
     * 7 logs an error and returns false without touching the vibrator.
     */
    public static boolean vibrate(Activity activity, int effectId) {
        log.info("start vibration with predefined effect: %s", effectId);
        PredefinedEffect effect = null;
        switch (effectId) {
            case 0:
                effect = PredefinedEffect.CLICK;
                break;
            case 1:
                effect = PredefinedEffect.DOUBLE_CLICK;
                break;
            case 2:
                effect = PredefinedEffect.TICK;
                break;
            case 3:
                effect = PredefinedEffect.HEAVY_CLICK;
                break;
            default:
                log.error("unsupported effect id: %s, valid range is [0-3]", effectId);
                break;
        }
        if (effect == null) {
            return false;
        }
        return vibrate(activity, effect);
    }

    /**
     * Returns false below API 29 without vibrating; any exception from reflection or the platform
     * is caught and turned into false.
     */
    private static boolean vibrate(Activity activity, PredefinedEffect predefinedEffect) {
        try {
            Vibrator vibrator = getVibrator(activity);
            if (vibrator == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return false;//低版本不支持预定义震动效果
            } else {
                // Cancelling first makes the new effect replace one already playing.
                vibrator.cancel();
                Class<?> vibrationEffectClass =  Class.forName("android.os.VibrationEffect");
                Object vibrationEffect = vibrationEffectClass.getMethod("createPredefined", int.class).invoke(null, predefinedEffect.effectId);
                Method vibrateMethod = vibrator.getClass().getMethod("vibrate", vibrationEffectClass);
                vibrateMethod.invoke(vibrator, vibrationEffect);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("occur exception: %s", e);
            return false;
        }
    }

    public static boolean vibrate(Activity activity, long millsSeconds) {
        // DEFAULT_AMPLITUDE is -1, which the clamping below leaves unchanged.
        return vibrate(activity, millsSeconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static boolean vibrate(Activity activity, long millsSeconds, int amplitude) {
        log.info("start vibration with %s millsSeconds and %s amplitude", millsSeconds, amplitude);
        // Zero passes; only negative durations are rejected.
        if (millsSeconds < 0) {
            return false;
        }
        // Clamps the amplitude: 300 becomes 255, 0 becomes 1, -5 becomes -1, while 1 to 255 and -1
        // pass unchanged, so a one-shot is never built with 0.
        if (amplitude > VibrationEffect.MAX_AMPLITUDE) {
            amplitude = VibrationEffect.MAX_AMPLITUDE;
        } else if (amplitude == 0) {
            amplitude = 1;
        } else if ( amplitude < VibrationEffect.DEFAULT_AMPLITUDE) {
            amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
        }

        try {
            Vibrator vibrator = getVibrator(activity);
            if (vibrator == null) {
                return false;
            }
            vibrator.cancel();
            // API 26 and above build a one-shot with the clamped amplitude; older devices use
            // vibrate(long), which ignores the amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class<?> vibrationEffectClass =  Class.forName("android.os.VibrationEffect");
                Object vibrationEffect = vibrationEffectClass.getMethod("createOneShot", long.class, int.class).invoke(null, millsSeconds, amplitude);
                Method vibrateMethod = vibrator.getClass().getMethod("vibrate", vibrationEffectClass);
                vibrateMethod.invoke(vibrator, vibrationEffect);
            } else {
                //出于兼容考虑，这里采用旧版震动接口
                vibrator.vibrate(millsSeconds);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("occur exception: %s", e);
            return false;
        }
    }
    /**
     * Each constant carries the platform effect id passed to createPredefined.
     */
    private enum PredefinedEffect {
        /**
         * A click effect.
         */
        CLICK(VibrationEffect.EFFECT_CLICK),
        /**
         * A double click effect.
         */
        DOUBLE_CLICK(VibrationEffect.EFFECT_DOUBLE_CLICK),

        /**
         * A tick effect.
         */
        TICK(VibrationEffect.EFFECT_TICK),

        /**
         * A heavy click effect.
         */
        HEAVY_CLICK(VibrationEffect.EFFECT_HEAVY_CLICK);
        public final int effectId;

        PredefinedEffect(int id) {
            this.effectId = id;
        }
    }

    /**
     * Returns null when there is no service or the device has no vibrator, which callers turn into
     * false.
     */
    private static Vibrator getVibrator(Activity activity) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return null;
        }
        if (!vibrator.hasVibrator()) {
            return null;
        }
        return vibrator;
    }
}
