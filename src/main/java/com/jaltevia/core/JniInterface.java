/*
 * One shared instance carries every native entry point. Each method call goes straight into the
 * native library, so calling one before the library is loaded throws UnsatisfiedLinkError.
 */
package com.jaltevia.core;

import android.content.Context;

/**
 * Java side of the native library karmagame-sdk, which GameApplication loads; it hands Params its
 * strings and interfaces.
 */
public class JniInterface {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final JniInterface INSTANCE = new JniInterface();

    public static JniInterface getInstance() {
        return INSTANCE;
    }

    public native void hisoka(Context context);

    public native boolean init();

    public native int getFinalStringCount();

    public native String getFinalString(int index);

    public native int getInterfaceCount();

    public native String getInterfaces(int index);

    public native String getCId();

    public native String getCSt();

    public native void getHeroName(String requestId);

    public native String getCep();

    public native String getCdp();
}
