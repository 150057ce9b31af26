package com.android.streamingengine.StreamManager;

import android.text.TextUtils;

import com.android.cloudgame.utils.log.ALogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the AB label, a JSON object, and keeps its "llama" object. A null, empty or malformed
 * label, or one with no such object, leaves llamaJson empty.
 */
public class AbParse {
    private static final String TAG = "AbParse";

    public JSONObject llamaJson = new JSONObject();

    public void parse(String abLabel) {
        if (TextUtils.isEmpty(abLabel)) {
            return;
        }
        try {
            // optJSONObject gives null for a missing key or a non-object value, so neither case
            // throws.
            JSONObject llama = new JSONObject(abLabel).optJSONObject("llama");
            if (llama != null) {
                // A later parse that finds no llama object keeps the one from an earlier parse.
                llamaJson = llama;
            }
        } catch (JSONException e) {
            ALogUtil.e(TAG, "parse ab label failed: " + e);
        }
    }
}
