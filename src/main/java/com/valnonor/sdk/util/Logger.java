package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "valnonor";

    /** Accepts null, which most callers may pass from getLocalizedMessage(). */
    public static void msg(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
