/*
 * Identifies a media stream by room, user and stream index, as reported to
 * onFirstRemoteVideoFrameDecoded. The fields are public and mutable, and toString quotes both
 * strings for logs.
 */
package com.android.streamingengine;

public class GameStreamInfo {
    public String roomId;
    public String userId;
    public int streamIndex;

    public GameStreamInfo(String roomId, String userId, int streamIndex) {
        this.roomId = roomId;
        this.userId = userId;
        this.streamIndex = streamIndex;
    }

    @Override
    public String toString() {
        return "GameStreamInfo{" +
                "roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", streamIndex=" + streamIndex +
                '}';
    }
}
