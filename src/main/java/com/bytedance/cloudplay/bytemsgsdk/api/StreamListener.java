/*
 * Callbacks for one subscribed stream: each data chunk with its id, a failure, and closing.
 */
package com.bytedance.cloudplay.bytemsgsdk.api;

public interface StreamListener {
    void onStream(String streamId, byte[] data);

    void onFailed(int code, String msg);

    void onClose();
}
