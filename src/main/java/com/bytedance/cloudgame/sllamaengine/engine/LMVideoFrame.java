/*
 * Holds one video frame, either as CPU pixel planes or as a GPU texture with its EGL context,
 * along with size, format, rotation, mirroring, timestamp, a GL sync value and optional side data.
 * The constructor sizes the plane arrays from the pixel format through getPlaneCountByFormat.
 * Texture formats therefore get no plane arrays, and CPU formats get one slot per plane. Callers
 * then fill the frame through the setters. Plane data and external info are always stored as
 * direct buffers, and any heap buffer is copied first.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import android.opengl.EGLContext;
import android.os.Build;

import java.nio.ByteBuffer;

public class LMVideoFrame {
    final String TAG = "VideoFrame";

    //CPU数据，按plane存储
    private ByteBuffer[] mDataOfPlanes = null;
    /**
     * Row stride for each plane, matched to mDataOfPlanes by index.
     */
    private int[] mStrideOfPlanes = null;


    //GPU纹理数据
    private EGLContext mEglContext = null;
    /**
     * Raw EGL handle taken from mEglContext in setEGLContext; it stays 0 when no context was set
     * or the device is below API 17.
     */
    private long mEglContextNativeHandle = 0;
    private int mTextureID = 0;
    /**
     * Allocated as 16 floats in the constructor for every format, so setTextureMatrix always has
     * an array to copy into.
     */
    private float[] mTextureMatrix = null;

    //外部自定义数据
    private ByteBuffer mExternalDataInfo = null;

    private int mWidth = 0;
    private int mHeight = 0;
    private int mPixelFormat = LMConstants.VIDEO_PIXEL_FORMAT_I420;
    private int mBufferType = LMConstants.VIDEO_FRAME_BUFFER_TYPE_RAW_MEMORY;
    private int mRotation = LMConstants.VIDEO_ROTATION_0;
    private boolean mMirror = false;
    private long mTimestampMs = 0;

    /**
     * Starts as the format's plane count; the plane setters check indexes against this value, and
     * setNumberOfPlanes changes it without resizing the arrays.
     */
    private int mNumberOfPlanes = 0;
    private long mGlSync = 0;

    private CapFrameInfo mCapInfo = null;

    /**
     * Throws IllegalArgumentException for a pixel format that getPlaneCountByFormat does not know.
     * For example, NV12 gives two plane slots, while TEXTURE_2D gives none.
     */
    public LMVideoFrame(int pixelFormat, int bufferType) throws IllegalArgumentException {
        try {
            int planeCount = getPlaneCountByFormat(pixelFormat);
            // Texture formats return 0, so the plane arrays stay null and mNumberOfPlanes stays 0.
            if (planeCount > 0) {
                this.mDataOfPlanes = new ByteBuffer[planeCount];
                this.mStrideOfPlanes = new int[planeCount];

                this.mNumberOfPlanes = planeCount;
            }

            this.mTextureMatrix = new float[16];

            this.mPixelFormat = pixelFormat;
            this.mBufferType = bufferType;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Maps a pixel format to its CPU plane count: 3 for I420, 2 for the semi-planar NV12 and NV21,
     * 1 for the packed RGB variants and 0 for the texture formats; any other value throws.
     */
    public int getPlaneCountByFormat(int pixelFormat) throws IllegalArgumentException {
        int numberOfPlanes = -1;
        switch (pixelFormat) {
            case LMConstants.VIDEO_PIXEL_FORMAT_I420: {
                numberOfPlanes = 3;
                break;
            }

            case LMConstants.VIDEO_PIXEL_FORMAT_NV12:
            case LMConstants.VIDEO_PIXEL_FORMAT_NV21: {
                numberOfPlanes = 2;
                break;
            }
            case LMConstants.VIDEO_PIXEL_FORMAT_RGB24:
            case LMConstants.VIDEO_PIXEL_FORMAT_RGBA:
            case LMConstants.VIDEO_PIXEL_FORMAT_ARGB:
            case LMConstants.VIDEO_PIXEL_FORMAT_BGRA: {
                numberOfPlanes = 1;
                break;
            }
            case LMConstants.VIDEO_PIXEL_FORMAT_TEXTURE_2D:
            case LMConstants.VIDEO_PIXEL_FORMAT_TEXTURE_OES: {
                numberOfPlanes = 0;
                break;
            }
            default: {
                throw new IllegalArgumentException("not support frame pixel format : " + pixelFormat);
            }
        }

        return numberOfPlanes;
    }

    // public methods
    public void setPlaneData(int planeIndex, ByteBuffer data) {
        // An index at or above the plane count is dropped without notice, and a heap buffer is
        // copied into a direct one before it is stored.
        if (planeIndex < mNumberOfPlanes) {
            mDataOfPlanes[planeIndex] = convert2DirectBuffer(data);
        }
    }

    public void setPlaneStride(int planeIndex, int stride) {
        if (planeIndex < mNumberOfPlanes) {
            mStrideOfPlanes[planeIndex] = stride;
        }
    }

    public void setEGLContext(EGLContext eglcontext) {
        if (eglcontext == null) {
            return;
        }
        mEglContext = eglcontext;
        // getNativeHandle exists from API 21 and getHandle from API 17, so on older versions the
        // handle keeps its previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mEglContextNativeHandle = mEglContext.getNativeHandle();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mEglContextNativeHandle = mEglContext.getHandle();
        }
    }

    public void setTextureId(int textureID) { mTextureID = textureID; }

    /**
     * Needs at least 16 values; they are copied into the frame's own array, so later changes to
     * the caller's array do not reach the frame.
     */
    public void setTextureMatrix(float[] textureMatrix) {
        for (int i = 0; i < 16; ++i) {
            mTextureMatrix[i] = textureMatrix[i];
        }
    }

    public void setTimeStampMs(long timestamp) { mTimestampMs = timestamp; }

    public void setWidth(int width) { mWidth = width; }

    public void setHeight(int height) { mHeight = height; }

    public void setRotation(int rotation) { mRotation = rotation; }

    public void setMirror(boolean mirror) { mMirror = mirror; }

    public void setExternalDataInfo(ByteBuffer infoBuffer) {
        mExternalDataInfo = convert2DirectBuffer(infoBuffer);
    }

    public void setNumberOfPlanes(int planesNum) { mNumberOfPlanes = planesNum; }

    public ByteBuffer getPlaneData(int planeIndex) { return mDataOfPlanes[planeIndex]; }

    public int getPlaneStride(int planeIndex) { return mStrideOfPlanes[planeIndex]; }

    /**
     * Returns the same stored value as getPlaneStride.
     */
    public int getPlaneLineSize(int planeIndex) { return mStrideOfPlanes[planeIndex]; }

    public int getTextureID() { return mTextureID; }

    public float[] getTextureMatrix() { return mTextureMatrix; }

    public EGLContext getEGLContext() { return mEglContext; }

    public int getPixelFormat() { return mPixelFormat; }

    public int getBufferType() { return mBufferType; }

    public long getTimeStampMs() { return mTimestampMs; }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public int getRotation() { return mRotation; }

    public boolean getMirror() { return mMirror; }

    public int getNumberOfPlanes() { return mNumberOfPlanes; }

    public ByteBuffer getExternalDataInfo() { return mExternalDataInfo; }

    public void setGLSync(long glSync) { mGlSync = glSync; }

    public long getGLSync() {
        return mGlSync;
    }

    public CapFrameInfo getCapInfo() {
        return mCapInfo;
    }

    public void setCapInfo(CapFrameInfo info) {
        mCapInfo = info;
    }

    // private methods
    private ByteBuffer convert2DirectBuffer(ByteBuffer inputBuffer) {
        if (inputBuffer == null) {
            return null;
        }
        if (inputBuffer.isDirect()) {
            return inputBuffer;
        }

        ByteBuffer directByteBuffer = ByteBuffer.allocateDirect(inputBuffer.remaining());
        directByteBuffer.position(0);
        directByteBuffer.put(inputBuffer);
        directByteBuffer.rewind();
        return directByteBuffer;
    }
}
