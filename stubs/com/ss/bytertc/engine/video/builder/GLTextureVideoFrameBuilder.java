// Stands in for the RTC SDK (bytertc): builds a video frame over a GL texture.
package com.ss.bytertc.engine.video.builder;

import android.opengl.EGLContext;

import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.video.VideoFrame;

import java.nio.ByteBuffer;

public class GLTextureVideoFrameBuilder {
    private final VideoPixelFormat mPixelFormat;
    private EGLContext mEGLContext;
    private int mTextureID;
    private float[] mTextureMatrix;
    private ByteBuffer mExternalDataInfo;
    private int mWidth;
    private int mHeight;
    private VideoRotation mRotation;
    private long mTimeStampUs;
    private long mGLSync;

    public GLTextureVideoFrameBuilder(VideoPixelFormat pixelFormat) {
        mPixelFormat = pixelFormat;
    }

    public GLTextureVideoFrameBuilder setEGLContext(EGLContext eglContext) {
        mEGLContext = eglContext;
        return this;
    }

    public GLTextureVideoFrameBuilder setTextureID(int textureID) {
        mTextureID = textureID;
        return this;
    }

    public GLTextureVideoFrameBuilder setTextureMatrix(float[] textureMatrix) {
        mTextureMatrix = textureMatrix;
        return this;
    }

    public GLTextureVideoFrameBuilder setExternalDataInfo(ByteBuffer externalDataInfo) {
        mExternalDataInfo = externalDataInfo;
        return this;
    }

    public GLTextureVideoFrameBuilder setWidth(int width) {
        mWidth = width;
        return this;
    }

    public GLTextureVideoFrameBuilder setHeight(int height) {
        mHeight = height;
        return this;
    }

    public GLTextureVideoFrameBuilder setRotation(VideoRotation rotation) {
        mRotation = rotation;
        return this;
    }

    public GLTextureVideoFrameBuilder setTimeStampUs(long timeStampUs) {
        mTimeStampUs = timeStampUs;
        return this;
    }

    public GLTextureVideoFrameBuilder setGLSync(long glSync) {
        mGLSync = glSync;
        return this;
    }

    public VideoFrame build() {
        return new VideoFrame(mPixelFormat, mWidth, mHeight, mRotation, mTimeStampUs,
                mExternalDataInfo, new ByteBuffer[0], new int[0], null, mEGLContext, mTextureID,
                mTextureMatrix, mGLSync);
    }
}
