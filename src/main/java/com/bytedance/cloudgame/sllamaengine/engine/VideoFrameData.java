/*
 * Plain holder with public fields for one frame: either CPU planes with strides, or a texture with
 * its EGL context and matrix, plus timing, geometry, a GPU fence value, capture info and SEI
 * bytes.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import android.opengl.EGLContext;

import java.nio.ByteBuffer;

public class VideoFrameData {
    // VideoFramePixelFormat
    public int pixelFormat = LMConstants.VIDEO_PIXEL_FORMAT_I420;
    // VideoFrameBufferType
    public int bufferType = LMConstants.VIDEO_FRAME_BUFFER_TYPE_RAW_MEMORY;

    public long rtpTimestamp;
    public int frameIndex;
    public long timestampMs;

    public int width;
    public int height;
    public int rotation = LMConstants.VIDEO_ROTATION_0;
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
