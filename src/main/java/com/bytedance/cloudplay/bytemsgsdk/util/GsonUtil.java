/*
 * JSON helpers over one shared Gson instance: toJson serializes any object, and fromJson parses
 * text into a given reflected type, logging a warning and returning null instead of throwing when
 * Gson rejects the text.
 */
package com.bytedance.cloudplay.bytemsgsdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonUtil {
    /**
     * Gson instances are thread-safe, so this single static instance serves every caller.
     */
    private static final Gson sGson = new Gson();

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * Returns null when the text is not JSON of that type.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return sGson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.w("fromJson fail:" + e.getMessage());
            return null;
        }
    }
}
