// Stands in for the RTC SDK (bytertc): builds a video frame over CPU memory planes.
package com.ss.bytertc.engine.video.builder;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.video.VideoFrame;

import java.nio.ByteBuffer;

public class CpuBufferVideoFrameBuilder {
    private final VideoPixelFormat mPixelFormat;
    private int mWidth;
    private int mHeight;
    private VideoRotation mRotation;
    private long mTimeStampUs;
    private ByteBuffer mExternalDataInfo;
    private final ByteBuffer[] mPlaneData = new ByteBuffer[3];
    private final int[] mPlaneStride = new int[3];
    private Runnable mReleaseCallback;

    public CpuBufferVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        mPixelFormat = pixelFormat;
    }

    public CpuBufferVideoFrameBuilder setWidth(int width) {
        mWidth = width;
        return this;
    }

    public CpuBufferVideoFrameBuilder setHeight(int height) {
        mHeight = height;
        return this;
    }

    public CpuBufferVideoFrameBuilder setRotation(VideoRotation rotation) {
        mRotation = rotation;
        return this;
    }

    public CpuBufferVideoFrameBuilder setTimeStampUs(long timeStampUs) {
        mTimeStampUs = timeStampUs;
        return this;
    }

    public CpuBufferVideoFrameBuilder setExternalDataInfo(ByteBuffer externalDataInfo) {
        mExternalDataInfo = externalDataInfo;
        return this;
    }

    public CpuBufferVideoFrameBuilder setPlaneData(int plane, ByteBuffer data) {
        mPlaneData[plane] = data;
        return this;
    }

    public CpuBufferVideoFrameBuilder setPlaneStride(int plane, int stride) {
        mPlaneStride[plane] = stride;
        return this;
    }

    public CpuBufferVideoFrameBuilder setReleaseCallback(Runnable releaseCallback) {
        mReleaseCallback = releaseCallback;
        return this;
    }

    public VideoFrame build() {
        return new VideoFrame(mPixelFormat, mWidth, mHeight, mRotation, mTimeStampUs,
                mExternalDataInfo, mPlaneData.clone(), mPlaneStride.clone(), mReleaseCallback,
                null, 0, null, 0);
    }
}
