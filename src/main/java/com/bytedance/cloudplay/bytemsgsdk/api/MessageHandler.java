/*
 * Callbacks for incoming traffic on a user's channel: plain text, commands parsed into a ByteCmd
 * body, newly added streams, and failures with a code.
 */
package com.bytedance.cloudplay.bytemsgsdk.api;

import com.bytedance.cloudplay.bytemsgsdk.MessageInfo;

public interface MessageHandler {
    void onReceive(String msg);

    void onCommand(MessageInfo<ByteCmd> info);

    void onStreamAdd(String streamId);

    void onFailed(int code, String msg);
}
