package com.bytedance.cloudgame.sllamaengine.engine;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

/**
 * Plain field holder for a frame. It mirrors LMVideoFrame and adds RTP timestamp, frame index, GPU
 * fence and SEI data. The defaults of 1 match LMVideoFrame's defaults.
 */
public class VideoFrameData {
    // VideoFramePixelFormat
    public int pixelFormat = 1;
    // VideoFrameBufferType
    public int bufferType = 1;

    public long rtpTimestamp;
    public int frameIndex;
    public long timestampMs;

    public int width;
    public int height;
    public int rotation = 1;
    public boolean mirror;
    public long gpuFence;
    // cpu planes data
    public ByteBuffer[] planeData;
    // stride of each plane
    public int[] planeStride;
    public int numberOfPlanes;

    // gpu texture data
    public EGLContext eglContext;
    public int textureId;
    public float[] textureMatrix;
    public CapFrameInfo capInfo;

    public ByteBuffer seiData;
}
