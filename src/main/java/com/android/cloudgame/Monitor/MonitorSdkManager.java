package com.android.cloudgame.Monitor;

import com.android.cloudgame.utils.log.ALogUtil;

import org.json.JSONObject;

/**
 * Receives flushed monitoring events. There is no monitoring service on this host, so each event
 * is written as one log line.
 */
public class MonitorSdkManager {
    private static final String TAG = "MonitorSdkManager";
    /**
     * Created when the class loads, so inst() always returns this one object.
     */
    private static final MonitorSdkManager sInstance = new MonitorSdkManager();

    private MonitorSdkManager() {
    }

    public static MonitorSdkManager inst() {
        return sInstance;
    }

    /**
     * Any argument may be null; string concatenation prints it as "null" rather than throwing.
     */
    public void onEvent(String name, JSONObject category, JSONObject metric, JSONObject extra,
            long eventAt) {
        ALogUtil.i(TAG, "onEvent: name=" + name + ", eventAt=" + eventAt + ", category=" + category
                + ", metric=" + metric + ", extra=" + extra);
    }
}
