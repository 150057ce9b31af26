/*
 * Static wrappers over android.util.Log that write info, debug and warn messages under one fixed
 * tag.
 */
package com.bytedance.cloudplay.bytemsgsdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "ByteMsgSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
