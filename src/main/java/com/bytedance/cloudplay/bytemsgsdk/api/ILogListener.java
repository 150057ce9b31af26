/*
 * Callback that receives one log event name together with its parameter string.
 */
package com.bytedance.cloudplay.bytemsgsdk.api;

public interface ILogListener {
    void logEvent(String event, String parameter);
}
