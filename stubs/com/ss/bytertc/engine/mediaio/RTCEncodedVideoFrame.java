// Stands in for the RTC SDK (bytertc): an encoded video frame handed to the SDK.
package com.ss.bytertc.engine.mediaio;

import com.ss.bytertc.engine.data.VideoCodecType;
import com.ss.bytertc.engine.data.VideoPictureType;
import com.ss.bytertc.engine.data.VideoRotation;

import java.nio.ByteBuffer;

public class RTCEncodedVideoFrame {
    private final ByteBuffer mBuffer;
    private final long mTimestampUs;
    private final long mTimestampDtsUs;
    private final int mWidth;
    private final int mHeight;
    private final VideoCodecType mVideoCodecType;
    private final VideoPictureType mVideoPictureType;
    private final VideoRotation mRotation;

    public RTCEncodedVideoFrame(ByteBuffer buffer, long timestampUs, long timestampDtsUs, int width,
                                int height, VideoCodecType videoCodecType,
                                VideoPictureType videoPictureType, VideoRotation rotation) {
        mBuffer = buffer;
        mTimestampUs = timestampUs;
        mTimestampDtsUs = timestampDtsUs;
        mWidth = width;
        mHeight = height;
        mVideoCodecType = videoCodecType;
        mVideoPictureType = videoPictureType;
        mRotation = rotation;
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public long getTimestampUs() {
        return mTimestampUs;
    }

    public long getTimestampDtsUs() {
        return mTimestampDtsUs;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public VideoCodecType getVideoCodecType() {
        return mVideoCodecType;
    }

    public VideoPictureType getVideoPictureType() {
        return mVideoPictureType;
    }

    public VideoRotation getRotation() {
        return mRotation;
    }
}
