// Stands in for the RTC SDK (bytertc): a raw video frame, CPU planes or a GL texture.
package com.ss.bytertc.engine.video;

import android.opengl.EGLContext;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;

import java.nio.ByteBuffer;

/**
 * Holds what a builder was given; planes are empty for texture frames, texture values unset for
 * CPU frames.
 */
public class VideoFrame {
    private final VideoPixelFormat mPixelFormat;
    private final int mWidth;
    private final int mHeight;
    private final VideoRotation mRotation;
    private final long mTimeStampUs;
    private final ByteBuffer mExternalDataInfo;
    private final ByteBuffer[] mPlaneData;
    private final int[] mPlaneStride;
    private final Runnable mReleaseCallback;
    private final EGLContext mEGLContext;
    private final int mTextureID;
    private final float[] mTextureMatrix;
    private final long mGLSync;

    public VideoFrame(VideoPixelFormat pixelFormat, int width, int height, VideoRotation rotation,
                      long timeStampUs, ByteBuffer externalDataInfo, ByteBuffer[] planeData,
                      int[] planeStride, Runnable releaseCallback, EGLContext eglContext,
                      int textureID, float[] textureMatrix, long glSync) {
        mPixelFormat = pixelFormat;
        mWidth = width;
        mHeight = height;
        mRotation = rotation;
        mTimeStampUs = timeStampUs;
        mExternalDataInfo = externalDataInfo;
        mPlaneData = planeData;
        mPlaneStride = planeStride;
        mReleaseCallback = releaseCallback;
        mEGLContext = eglContext;
        mTextureID = textureID;
        mTextureMatrix = textureMatrix;
        mGLSync = glSync;
    }

    public VideoPixelFormat getPixelFormat() {
        return mPixelFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public VideoRotation getRotation() {
        return mRotation;
    }

    public long getTimeStampUs() {
        return mTimeStampUs;
    }

    public ByteBuffer getExternalDataInfo() {
        return mExternalDataInfo;
    }

    /**
     * Planes of the pixel format: I420 3, NV12 and NV21 2, RGBA 1, textures none.
     */
    public int getNumberOfPlanes() {
        switch (mPixelFormat) {
            case I420:
                return 3;
            case NV12:
            case NV21:
                return 2;
            case RGBA:
                return 1;
            default:
                return 0;
        }
    }

    public ByteBuffer getPlaneData(int plane) {
        return mPlaneData[plane];
    }

    public int getPlaneStride(int plane) {
        return mPlaneStride[plane];
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    public int getTextureID() {
        return mTextureID;
    }

    public float[] getTextureMatrix() {
        return mTextureMatrix;
    }

    public long getGLSync() {
        return mGLSync;
    }
}
