/*
 * Builds one monitoring record through chained put calls and hands it to MonitorSdkManager when
 * flush is called. A record has a name and three optional maps, category, metric and extra, each
 * created as an ArrayMap on its first put. flush turns category and metric into JSONObjects with
 * map2JObj and turns extra into one through getExtraData, then passes all three with a timestamp
 * to MonitorSdkManager.inst().onEvent. flush does not clear the maps, so a second flush reports
 * the same data again. ArrayMap is not synchronized, so one thread should build the record.
 */
package com.android.cloudgame.Monitor;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.cloudgame.utils.log.ALogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MonitorEvent {
    private static final String TAG = "MonitorEvent";
    private String name;

    /**
     * 业务指标
     */
    private Map<String, Object> metric;

    /**
     * 公共类目属性
     * 用于区分事件的统计项目，例如业务线、应用名等
     */
    private Map<String, Object> category;

    /**
     * 附加信息，随事件一起上报
     */
    private Map<String, Object> extra;

    /**
     * Private, so instances come only from create. The name is stored as given, with no null
     * check.
     */
    private MonitorEvent(String eventName) {
        this.name = eventName;
    }

    public static MonitorEvent create(String eventName) {
        return new MonitorEvent(eventName);
    }

    /**
     * A repeated key replaces the earlier value, because ArrayMap.put overwrites.
     */
    public MonitorEvent putCategory(String key, Object value) {
        if (category == null) {
            category = new ArrayMap<>();
        }
        this.category.put(key, value);
        return this;
    }

    /**
     * categories must be non-null, since putAll on null throws NullPointerException.
     * putMetric(Map), by contrast, skips null or empty input.
     */
    public MonitorEvent putCategory(Map<String, Object> categories) {
        if (category == null) {
            category = new ArrayMap<>();
        }
        this.category.putAll(categories);
        return this;
    }

    public MonitorEvent putMetric(String key, Object value) {
        if (metric == null) {
            metric = new ArrayMap<>();
        }
        metric.put(key, value);
        return this;
    }

    public MonitorEvent putMetric(Map<String, Object> metricMap) {
        if (metric == null) {
            metric = new ArrayMap<>();
        }
        if (metricMap != null && metricMap.size() > 0) {
            metric.putAll(metricMap);
        }
        return this;
    }

    public MonitorEvent putExtra(String key, Object value) {
        if (extra == null) {
            extra = new ArrayMap<>();
        }
        extra.put(key, value);
        return this;
    }

    /**
     * extraMap must be non-null, because entrySet is called on it directly. Entries are copied one
     * by one, and a repeated key overwrites.
     */
    public MonitorEvent putExtra(Map<String, Object> extraMap) {
        if (extra == null) {
            extra = new ArrayMap<>();
        }
        Set<Map.Entry<String, Object>> entrys = extraMap.entrySet();

        for (Map.Entry<String, Object> entry : entrys) {
            String key = entry.getKey();
            Object value = entry.getValue();
            this.extra.put(key, value);
        }
        return this;
    }

    /**
     * eventAt is passed through unchanged, while flush() stamps the record with
     * System.currentTimeMillis() instead.
     */
    public void flush(long eventAt) {
        MonitorSdkManager.inst().onEvent(this.name, map2JObj(this.category),
                map2JObj(this.metric), getExtraData(this.extra), eventAt);
    }

    public void flush() {
        MonitorSdkManager.inst().onEvent(this.name, map2JObj(this.category),
                map2JObj(this.metric), getExtraData(this.extra),
                System.currentTimeMillis());
    }

    @NonNull
    private static JSONObject map2JObj(@Nullable Map<String, Object> stringMap) {
        JSONObject jsonObject = new JSONObject();
        if (stringMap != null) {
            Set<Map.Entry<String, Object>> entries = stringMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    jsonObject.put(key, value);
                } catch (Exception e) {
                    ALogUtil.e(TAG, "map2JObj: (" + key + "," + value + ") is not report");
                }
            }
        }
        return jsonObject;
    }

    /**
     * Each value becomes its string form through optString. null is returned only if building the
     * map throws.
     */
    private Map<String, String> json2Map(JSONObject object) {
        try {
            Map<String, String> beanMap = new HashMap<>();
            Iterator<String> iterator = object.keys();
            String key, value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = object.optString(key);
                beanMap.put(key, value);
            }
            return beanMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Swaps null for an empty map, so extra always reaches onEvent as a JSONObject.
     */
    private static JSONObject getExtraData(Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        return map2JObj(data);
    }

    @Override
    @NonNull
    public String toString() {
        // Maps never created are left out of the text, while a created but empty map prints as {}.
        StringBuilder log = new StringBuilder();
        log.append("MonitorEvent:[name:").append(this.name);
        if (metric != null) {
            log.append(", metric:").append(metric);
        }
        if (category != null) {
            log.append(", category:").append(category);
        }

        if (extra != null) {
            log.append(", extra:").append(extra);
        }
        log.append("]");
        return log.toString();
    }
}
