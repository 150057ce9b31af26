/*
 * Pod-side operations on one connected user's channel: registering a handler for incoming traffic,
 * sending text or commands, opening, writing to and releasing data streams, subscribing to a
 * stream, and attaching a log listener.
 */
package com.bytedance.cloudplay.bytemsgsdk.api;

/**
 * The pod side of one connected user's message channel.
 */
public interface IUserMsgDelegate {
    void setMessageHandler(MessageHandler handler);

    void send(String msg);

    void sendCmd(String cmd, String data);

    String createDataStream(int size);

    int sendStreamData(String streamId, byte[] data, int offset, int size);

    void releaseDataStream(String streamId);

    void subscribeStream(String streamId, StreamListener listener);

    void setLogListener(ILogListener listener);
}
