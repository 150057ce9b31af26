/*
 * Callbacks an engine raises to whoever drives it. They cover errors, room join results, users
 * joining, leaving, publishing and unpublishing streams, first sent and first decoded video
 * frames, text and binary user messages, stream information as JSON, and named events with string
 * data. A handler is supplied once through IStreamingEngine.init.
 */
package com.android.streamingengine.StreamManager;

import com.android.streamingengine.Bytedance.GameMediaStreamType;
import com.android.streamingengine.GameStreamInfo;

import org.json.JSONObject;

import java.nio.ByteBuffer;

/**
 * Events of a streaming engine, implemented by whoever drives the engine.
 */
public interface IStreamNodeEventHandler {
    void onError(int errorCode);

    void onJoinRoomResult(String roomId, String userId, int state, int joinType, int elapsed);

    void onUserJoined(String userId, int elapsed);

    void onUserLeave(String userId, int reason);

    void onUserPublishStream(String userId, GameMediaStreamType type);

    void onUserUnPublishStream(String userId, GameMediaStreamType type, int reason);

    void onFirstRemoteVideoFrameDecoded(GameStreamInfo streamInfo);

    void onFirstVideoFrameSend(String userId);

    void onUserMessageReceived(String userId, String message);

    /**
     * Binary payloads arrive as a ByteBuffer; text messages come through onUserMessageReceived
     * instead.
     */
    void onUserBinaryMessageReceived(String userId, ByteBuffer message);

    void onStreamInfo(JSONObject info);

    void onEvent(String event, String data);
}
