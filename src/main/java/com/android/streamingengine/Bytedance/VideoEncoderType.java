/*
 * Encoded video codec choices: H.264, H.265, or unknown.
 */
package com.android.streamingengine.Bytedance;

public enum VideoEncoderType {
    VIDEO_PICTURE_TYPE_UNKNOWN,
    VIDEO_PICTURE_TYPE_H264,
    VIDEO_PICTURE_TYPE_H265
}
