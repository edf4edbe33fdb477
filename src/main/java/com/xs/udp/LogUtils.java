/*
 * Thin wrappers over android.util.Log: i always logs under the fixed tag LogUtils, while d and v
 * take the caller's tag.
 */
package com.xs.udp;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
