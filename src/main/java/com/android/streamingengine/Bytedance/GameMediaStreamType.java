/*
 * Which media of a user's stream an event concerns: video, audio or both.
 */
package com.android.streamingengine.Bytedance;

public enum GameMediaStreamType {
    GAME_MEDIA_STREAM_TYPE_VIDEO,
    GAME_MEDIA_STREAM_TYPE_AUDIO,
    GAME_MEDIA_STREAM_TYPE_BOTH
}
