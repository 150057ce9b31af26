/*
 * Carries one video frame, as raw planes, a GL texture or an encoded bitstream, together with
 * timing and detection metadata, and converts it to and from the RTC engine's frame types. The int
 * format field, holding a PixelFormat constant, picks the path: I420 and NV12 become CPU-buffer
 * frames, TEXTURE_OES and TEXTURE_2D become texture frames, and AVC and HEVC go through
 * getRtcVideoEncodedFrame. getGameVideoFrame goes the other way, filling the per-plane arrays
 * instead of buffer and stride. The timestamp is kept in nanoseconds and converted to microseconds
 * on the way out.
 */
package com.android.streamingengine.Bytedance;

import android.opengl.EGLContext;
import android.opengl.GLES30;

import com.android.cloudgame.utils.log.ALogUtil;
import com.ss.bytertc.engine.data.VideoCodecType;
import com.ss.bytertc.engine.data.VideoPictureType;
import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.mediaio.RTCEncodedVideoFrame;
import com.ss.bytertc.engine.video.VideoFrame;
import com.ss.bytertc.engine.video.builder.CpuBufferVideoFrameBuilder;
import com.ss.bytertc.engine.video.builder.GLTextureVideoFrameBuilder;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class GameVideoFrame {

    final static String TAG = "GameVideoFrame";

    public int width;
    public int height;
    public int stride;
    /**
     * Nanoseconds; every conversion truncates to microseconds, so 33366999 ns becomes 33366 us.
     */
    public long timestamp;
    /**
     * One of the PixelFormat constants; it decides which branch of the conversion methods runs.
     */
    public int format;

    public float[] transform;
    /**
     * Rotation id passed to VideoRotation.fromId, and filled from the RTC frame's rotation value
     * in the reverse direction.
     */
    public int rotation;
    public int textureId;
    public EGLContext eglContext14 = null;

    /**
     * Whole frame data: planes back to back for I420 and NV12, or the encoded bitstream for AVC
     * and HEVC; after slicing, its position and limit are reset to the full capacity.
     */
    public ByteBuffer buffer;

    public int frameType = 0;

    /**
     * Attached to every produced frame as external data; for encoded frames a non-null value is
     * also passed to SeiUtils together with buffer.
     */
    public ByteBuffer extentData;

    // for gl texture
    public int glTarget;

    // for cuda array
    public long cuCtx;
    public long cuArray;

    /**
     * Stays -1 until getGameVideoFrame copies the plane count from an RTC frame.
     */
    public int planes = -1;

    public ByteBuffer[] dataOfPlanes = null;

    public int[] strideOfPlanes = null;

    public long captureElapse;
    public long convertElapse;

    public long mSeiDetectId = 0;
    public long mPodRecvDetectNano = 0;
    public long mPodCapFrameNano = 0;
    public long mPodPushFrameNano = 0;
    public long mPodRgb2YuvBeginNano = 0;
    public long mPodRgb2YuvEndNano = 0;
    public long mPodCapFrameIndex = 0;
    public int mFrameDetectionAlgo = 0;

    /**
     * Builds the RTC frame for the four formats handled here and throws IllegalArgumentException
     * for RGBA, NV21, AVC, HEVC or any other value.
     */
    public VideoFrame getRtcVideoFrame() throws IllegalArgumentException
    {
        VideoFrame rtcVideoFrame = null;
        if (format == PixelFormat.I420) {
            // I420
            buffer.position(0);
            buffer.limit(buffer.capacity());
            CpuBufferVideoFrameBuilder builder = new CpuBufferVideoFrameBuilder(VideoPixelFormat.I420);

            //plance y
            int plane_y_length = stride * height;
            int stride_y = stride;
            //plance u
            int plane_u_length = stride * height / 2 / 2;
            int stride_u = stride / 2;
            //plance v
            int stride_v = stride / 2;

            // Offsets follow a layout with the planes back to back and no padding beyond stride.
            // Example: stride 1280 and height 720 give Y = 921600 bytes and U = 1280*720/4 =
            // 230400 bytes, with U and V strides of 640; V starts at offset 1152000 and runs to
            // the end of the buffer.
            ByteBuffer bufferY, bufferU, bufferV;
            buffer.position(0);
            buffer.limit(plane_y_length);
            bufferY = buffer.slice();

            // The limit is raised before the position moves, because position() rejects a value
            // beyond the current limit.
            buffer.limit(plane_y_length + plane_u_length);
            buffer.position(plane_y_length);
            bufferU = buffer.slice();

            buffer.limit(buffer.capacity());
            buffer.position(plane_y_length + plane_u_length);
            bufferV = buffer.slice();

            // Restoring the full window leaves buffer usable by later readers; the slices keep
            // their own bounds and share its content.
            buffer.position(0);
            buffer.limit(buffer.capacity());

            builder.setWidth(width)
                    .setHeight(height)
                    .setRotation(VideoRotation.fromId(rotation))
                    .setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(timestamp))
                    .setExternalDataInfo(extentData)
                    .setPlaneData(0, bufferY)
                    .setPlaneStride(0, stride_y)
                    .setPlaneData(1, bufferU)
                    .setPlaneStride(1, stride_u)
                    .setPlaneData(2, bufferV)
                    .setPlaneStride(2, stride_v)
                    .setReleaseCallback(new Runnable() {
                        @Override
                        public void run() {}
                    });
            rtcVideoFrame = builder.build();
        } else if (format == PixelFormat.NV12) {
            // NV12
            CpuBufferVideoFrameBuilder builder = new CpuBufferVideoFrameBuilder(VideoPixelFormat.NV12);

            //plance y
            int plane_y_length = stride * height;
            int stride_y = stride;
            //plance uv
            int stride_uv = stride;

            // NV12 has one interleaved UV plane at the same stride as Y, starting right after Y,
            // for example at offset 921600 for stride 1280 and height 720.
            ByteBuffer bufferY, bufferUV;
            buffer.position(0);
            buffer.limit(plane_y_length);
            bufferY = buffer.slice();

            buffer.position(plane_y_length);
            buffer.limit(buffer.capacity());
            bufferUV = buffer.slice();

            buffer.position(0);
            buffer.limit(buffer.capacity());

            builder.setWidth(width)
                    .setHeight(height)
                    .setRotation(VideoRotation.fromId(rotation))
                    .setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(timestamp))
                    .setExternalDataInfo(extentData)
                    .setPlaneData(0, bufferY)
                    .setPlaneStride(0, stride_y)
                    .setPlaneData(1, bufferUV)
                    .setPlaneStride(1, stride_uv)
                    .setReleaseCallback(new Runnable() {
                        @Override
                        public void run() {
                            ALogUtil.i(TAG, "release buffer");
                        }
                    });
            rtcVideoFrame = builder.build();

        } else if (format == PixelFormat.TEXTURE_OES){
            // A GPU fence recorded on the calling thread's GL context marks the point where
            // commands writing the texture are done, so the consumer can wait on it; this needs a
            // current GLES 3.0 context. The 2D path below attaches no fence.
            long textureSyncObject = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            GLTextureVideoFrameBuilder builder = new GLTextureVideoFrameBuilder(VideoPixelFormat.TEXTURE_OES);
            builder.setEGLContext(eglContext14)
                    .setTextureID(textureId)
                    .setTextureMatrix(transform)
                    .setExternalDataInfo(extentData)
                    .setWidth(width)
                    .setHeight(height)
                    .setRotation(VideoRotation.fromId(rotation))
                    .setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(timestamp))
                    .setGLSync(textureSyncObject);
            rtcVideoFrame = builder.build();
        } else if (format == PixelFormat.TEXTURE_2D){
            GLTextureVideoFrameBuilder builder = new GLTextureVideoFrameBuilder(VideoPixelFormat.TEXTURE_2D);
            builder.setEGLContext(eglContext14)
                    .setTextureID(textureId)
                    .setTextureMatrix(transform)
                    .setExternalDataInfo(extentData)
                    .setWidth(width)
                    .setHeight(height)
                    .setRotation(VideoRotation.fromId(rotation))
                    .setTimeStampUs(TimeUnit.NANOSECONDS.toMicros(timestamp));
            rtcVideoFrame = builder.build();
        } else {
            throw new IllegalArgumentException("not support pixel format");
        }

        return rtcVideoFrame;

    }

    /**
     * Wraps the encoded bitstream for sending; decode and presentation timestamps both come from
     * timestamp, so they are always equal.
     */
    public RTCEncodedVideoFrame getRtcVideoEncodedFrame()
    {
        long pts = TimeUnit.NANOSECONDS.toMicros(timestamp);
        long decodeTs = TimeUnit.NANOSECONDS.toMicros(timestamp);
        RTCEncodedVideoFrame encodedFrame = null;
        VideoCodecType videoCodecType = null;
        switch (format){
            case PixelFormat.AVC:
                videoCodecType = VideoCodecType.VIDEO_CODEC_TYPE_H264;
                if (extentData != null){
                    // With extra data present, SeiUtils combines extentData and buffer, and the
                    // returned buffer is sent instead of the raw one.
                    ByteBuffer seiBuffer = SeiUtils.getAVCSei(extentData, buffer);
                    encodedFrame = new RTCEncodedVideoFrame(seiBuffer, pts, decodeTs, width, height,
                            videoCodecType,
                            VideoPictureType.fromId(frameType),
                            VideoRotation.fromId(rotation));
                }
                break;

            case PixelFormat.HEVC:
                videoCodecType = VideoCodecType.VIDEO_CODEC_TYPE_BYTEVC1;
                if (extentData != null){
                    ByteBuffer seiBuffer = SeiUtils.getHEVCSei(extentData, buffer);
                    encodedFrame = new RTCEncodedVideoFrame(seiBuffer, pts, decodeTs, width, height,
                            videoCodecType,
                            VideoPictureType.fromId(frameType),
                            VideoRotation.fromId(rotation));
                }
                break;
            // Formats other than AVC and HEVC leave videoCodecType null, and that null is passed
            // to the frame constructor below.
            default:
                break;
        }

        // no SEI data to merge: send the buffer as it is
        if (encodedFrame == null) {
            encodedFrame = new RTCEncodedVideoFrame(buffer, pts, decodeTs, width, height,
                    videoCodecType,
                    VideoPictureType.fromId(frameType),
                    VideoRotation.fromId(rotation));
        }

        return encodedFrame;
    }

    /**
     * Copies size, rotation, external data and per-plane buffers and strides from an RTC frame;
     * stride, buffer and timestamp stay at their defaults, so readers of the result should use
     * dataOfPlanes and strideOfPlanes.
     */
    public static GameVideoFrame getGameVideoFrame(VideoFrame videoFrame)
    {
        GameVideoFrame gameVideoFrame = new GameVideoFrame();
        gameVideoFrame.width = videoFrame.getWidth();
        gameVideoFrame.height = videoFrame.getHeight();
        gameVideoFrame.rotation = videoFrame.getRotation().value();
        gameVideoFrame.extentData = videoFrame.getExternalDataInfo();

        switch (videoFrame.getPixelFormat())
        {
            case RGBA:
                gameVideoFrame.format = PixelFormat.RGBA;
                break;
            case NV12:
                gameVideoFrame.format = PixelFormat.NV12;
                break;
            case NV21:
                gameVideoFrame.format = PixelFormat.NV21;
                break;
            case I420:
                gameVideoFrame.format = PixelFormat.I420;
                break;
            // Any other RTC pixel format, texture formats included, is labelled I420, while the
            // plane data is still taken as the frame reports it.
            default:
                // default i420
                gameVideoFrame.format = PixelFormat.I420;
                break;
        }

        // Both arrays are sized to the reported plane count, so a frame with zero planes yields
        // empty arrays rather than null.
        gameVideoFrame.planes = videoFrame.getNumberOfPlanes();
        gameVideoFrame.strideOfPlanes = new int[gameVideoFrame.planes];
        gameVideoFrame.dataOfPlanes = new ByteBuffer[gameVideoFrame.planes];

        for (int i = 0; i < gameVideoFrame.planes; ++i)
        {
            gameVideoFrame.dataOfPlanes[i] = videoFrame.getPlaneData(i);
            gameVideoFrame.strideOfPlanes[i] = videoFrame.getPlaneStride(i);
        }

        return gameVideoFrame;
    }

    /**
     * Values 0 to 5 are CPU or encoded formats and 10 and 11 are texture formats; they are
     * compared directly against format, so they must stay distinct.
     */
    public interface PixelFormat {
        int RGBA = 0;
        int I420 = 1;
        int NV12 = 2;
        int NV21 = 3;
        int AVC = 4;
        int HEVC = 5;
        int TEXTURE_2D = 10;
        int TEXTURE_OES = 11;
    }

    public enum GameVideoCodecType {

        VIDEO_CODEC_TYPE_UNKNOWN(0),
        VIDEO_CODEC_TYPE_H264(1),
        VIDEO_CODEC_TYPE_H265(2);
        int value = -1;

        GameVideoCodecType(int v) {
            this.value = v;
        }
        public int value() { return value; }

        /**
         * Linear scan over the three constants; an id with no match, such as 3, returns null, so
         * callers must check the result.
         */
        public static GameVideoCodecType fromId(int value) {
            for (GameVideoCodecType m : values()) {
                if (m.value() == value) {
                    return m;
                }
            }
            return null;
        }
    }
}
