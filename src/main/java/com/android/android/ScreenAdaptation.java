/*
 * Works out once per process how far content should sit below a screen notch, by mapping the
 * manufacturer string to a device family and running that family's probe, which stores its result
 * in static fields. Probes use reflection, a secure setting, a system property, a package feature
 * flag or resources. Most probes swallow their exceptions, so screenTopMargin stays 0 unless a
 * probe succeeds. NativeCenter reads the value by calling OnInit and then getScreenTopMargin.
 */
package com.android.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class ScreenAdaptation  {

	public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

	/**
	 * Returns 0 until OnInit has run and a probe has found a notch.
	 */
	public static int getScreenTopMargin() {
		return screenTopMargin;
	}

	private static int screenTopMargin = 0;

	private static boolean isNotchSwitchOpen = true;
	private static boolean isInit = false;
	private static final int NOTCH_IN_SCREEN_VIVO = 32;

	/**
	 * isInit is set before probing, so a probe that fails is not retried, and later calls with
	 * another activity are ignored.
	 */
	public static void OnInit(Activity activity) {
		if(isInit)
			return;
		isInit = true;
		AndroidPhoneType androidPhoneType = GetAndroidPhoneType(Build.MANUFACTURER);
        switch (androidPhoneType) {
            case HuaWei:
                initHuaWei(activity);
                break;
            case XiaoMi:
                initXiaoMi(activity);
                break;
            case OPPO:
                initOppo(activity);
                break;
            case VIVO:
                initVivo(activity);
                break;
            case NONE:
            default:
                break;
        }

    }

    public enum AndroidPhoneType {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO;
    }

	/**
	 * Matching is a substring search on the upper-cased string, checked in a fixed order, so the
	 * first marker found wins; any string matching none of them maps to NONE.
	 */
	private static AndroidPhoneType GetAndroidPhoneType(String mfrs) {
		AndroidPhoneType type = AndroidPhoneType.NONE;
		String strUpperCase = mfrs.toUpperCase();
		if (strUpperCase.contains("HUAWEI")) {
			type = AndroidPhoneType.HuaWei;
		} else if (strUpperCase.contains("XIAOMI")) {
			type = AndroidPhoneType.XiaoMi;
		} else if (strUpperCase.contains("OPPO")) {
			type = AndroidPhoneType.OPPO;
		} else if (strUpperCase.contains("VIVO")) {
			type = AndroidPhoneType.VIVO;
		}
		return type;
	}
	private static void initHuaWei(Context context) {
        try {
            Class HwNotchSizeUtil = context.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object isNotchObj = hasNotchInScreen.invoke(HwNotchSizeUtil);
            if (null != isNotchObj) {
                // A stored value of 0, or a missing setting through the default of 0, counts as
                // the notch display being on; any other value forces a zero margin.
                isNotchSwitchOpen = Settings.Secure
                    .getInt(context.getContentResolver(), ScreenAdaptation.DISPLAY_NOTCH_STATUS, 0) == 0;
                if (!isNotchSwitchOpen) {
                    screenTopMargin = 0;
                    return;
                }
                // The reflected result is compared by its text, so a Boolean true passes; the
                // margin is then the second element of the returned size array.
                if(isNotchObj.toString().toUpperCase().equals("TRUE")) {
                    Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
                    int[] sizes = (int[])getNotchSize.invoke(HwNotchSizeUtil);
                    screenTopMargin = sizes[1];
                }
            }
        } catch (Exception e) {
        }
	}

	private static void initXiaoMi(Context context) {
        try {
            Class SystemProperties = context.getClassLoader()
                    .loadClass("android.os.SystemProperties");
            Object isNotchObj = SystemProperties
                .getMethod("get", new Class[] {String.class}).invoke(SystemProperties, "ro.miui.notch");

            if (null != isNotchObj) {
                String notchProp = isNotchObj.toString();
                // Only the property value "1" enables the margin, which is then the platform
                // status bar height in pixels.
                isNotchSwitchOpen = (notchProp.equals("1"));

                if(isNotchSwitchOpen) {
                    int identifier = context.getResources()
                            .getIdentifier("status_bar_height", "dimen", "android");
                    // getIdentifier returns 0 when the resource is missing, which leaves the
                    // margin unchanged.
                    if (identifier > 0) {
                        screenTopMargin = context.getResources()
                                .getDimensionPixelSize(identifier);
                    }
                }
            }
        } catch (Exception e) {
        }
	}

	private static void initOppo(Context context) {
        isNotchSwitchOpen = context.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if (isNotchSwitchOpen) {
            // A fixed margin of 80 pixels is used when the feature is present.
            screenTopMargin = 80;
        }
	}

	private static void initVivo(Context context) {
        try {
            Class ftFeature = context.getClassLoader()
                    .loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The constant is passed as the feature id to the reflected check, whose result is
            // judged by its text.
            Object isNotchObj = method.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);

            if (null != isNotchObj) {
                isNotchSwitchOpen = isNotchObj.toString().toUpperCase().equals("TRUE");
                if (isNotchSwitchOpen) {
                    // The margin is a fixed 27 dp, converted to pixels for this screen's density.
                    screenTopMargin = dp2px(context, 27);
                }
            }
        } catch (Exception e) {
        }
	}

	private static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel; at density 2.75, 27 dp gives
		// 74.25 + 0.5 = 74.75, stored as 74.
		return (int) (dpValue * scale + 0.5f);
	}
}
