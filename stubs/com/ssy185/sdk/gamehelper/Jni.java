// Stand-in for the game helper library's Java class (com.ssy185.sdk.gamehelper.Jni), whose work
// the real library does natively: it keeps what it is told, with only the members SpeedNative
// and SpeedTimeTask call.
package com.ssy185.sdk.gamehelper;

import android.content.Context;

public final class Jni {
    private static Jni instance;

    public float speed = 1.0f;
    public boolean enabled = false;
    public String libPath;
    public int hookType = 0;
    public String hookConfig;
    public boolean logEnabled = false;
    public float luaTimeScale = 1.0f;

    public static synchronized Jni a() {
        if (instance == null) instance = new Jni();
        return instance;
    }

    public static void setM(float speed, Context context) {
        a().setM(speed);
    }

    public static void setEE(boolean enabled, Context context) {
        a().setEE(enabled);
    }

    public static void setHookConfig(String json) {
        a().hookConfig = json;
    }

    public static void nativeEnableLog(boolean enabled) {
        a().logEnabled = enabled;
    }

    public static boolean luaCcSetTimeScale(float scale) {
        a().luaTimeScale = scale;
        return true;
    }

    public void setM(float speed) {
        this.speed = speed;
    }

    public void setEE(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLL(String path) {
        this.libPath = path;
    }

    public void setHH(int type) {
        this.hookType = type;
    }

    public void nativeEnableLog() {
        logEnabled = true;
    }
}
