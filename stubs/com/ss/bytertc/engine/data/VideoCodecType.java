// Stands in for the RTC SDK (bytertc): codec of an encoded video frame.
package com.ss.bytertc.engine.data;

public enum VideoCodecType {
    VIDEO_CODEC_TYPE_H264,
    VIDEO_CODEC_TYPE_BYTEVC1
}
