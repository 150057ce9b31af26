package com.android.cloudgame.utils.log;

import android.util.Log;

/**
 * Log entry points of the cloud-game host, written onto android.util.Log.
 */
public class ALogUtil {
    /**
     * Each method passes the tag and message straight through, with no formatting.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
