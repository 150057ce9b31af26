/*
 * Captures the screen through a hardware video encoder and hands each encoded H.264 or HEVC buffer
 * to an IFrameAvailableListener as a GameVideoFrame. start posts mStreamRunnable to the
 * VideoEncoder handler thread, where streamScreen loops: it builds a MediaFormat from
 * mEncoderSetting and the target size, creates a codec and its input surface, binds that surface
 * to a virtual display through SurfaceHelper, and runs encode until a reset, a stop or end of
 * stream. Other threads steer the loop only through the resetEncoder and stopEncoder flags and the
 * target size fields. setEncoderParameter can also retune the live codec under mVideoLock, which
 * the teardown path holds as well.
 */
package com.android.streamingengine.Bytedance;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.view.Surface;

import com.android.cloudgame.statistics.StreamStatistics;
import com.android.cloudgame.utils.ScreenUtils;
import com.android.cloudgame.utils.log.ALogUtil;
import com.android.streamingengine.StreamManager.IFrameAvailableListener;
import com.android.streamingengine.StreamManager.IFrameCapture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * At most one codec at a time is held in mCodec, and it is created, started, stopped and released
 * only on the VideoEncoder thread; other threads touch it only through setParameters under
 * mVideoLock.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SurfaceTextureEncoder implements IFrameCapture {
    private static final String TAG = "SurfaceTextureEncoder";
    /**
     * Filled lazily by getInstance; the public constructor can still build separate instances,
     * each starting its own two threads.
     */
    private static SurfaceTextureEncoder instance;
    /**
     * Started in the constructor to back mRtcHandler; it is quit and joined only in release.
     */
    private final HandlerThread mRtcHandlerThread = new HandlerThread("SurfaceTextureEncoder", Process.THREAD_PRIORITY_VIDEO);
    /**
     * Runs mStreamRunnable, whose encode loop occupies this thread until a stop request or an end
     * of stream.
     */
    private HandlerThread mHandlerThread = new HandlerThread("VideoEncoder");
    private Context context;
    private IFrameAvailableListener frameAvailableListener;
    private RtcHandler mRtcHandler;
    private MediaCodec mCodec;
    private IBinder mDisplay;
    private Surface mSurface;
    private Handler mHandler;
    private boolean mIsEnableRotation = true;
    private EncoderSetting mEncoderSetting;
    /**
     * Masking with 0xFFFE clears bit 0 to give an even size, e.g. 1081 becomes 1080; it also keeps
     * only the low 16 bits, so sizes must stay below 65536.
     */
    private int mOverrideWidth = ScreenUtils.getOverrideSize().x & 0xFFFE;
    private int mOverrideHeight = ScreenUtils.getOverrideSize().y & 0xFFFE;
    /**
     * Encoder output size: changeOversize and updateResolution set it, the next codec built in
     * streamScreen uses it, and it is stamped on every frame.
     */
    private int mTargetWidth = ScreenUtils.getOverrideSize().x & 0xFFFE;
    private int mTargetHeight = ScreenUtils.getOverrideSize().y & 0xFFFE;
    /**
     * Holds a copy of the latest codec-config output; its position is rewound after each use so
     * the same bytes can be prepended to every later key frame.
     */
    private ByteBuffer mCodecConfig;
    /**
     * Set from any thread to make encode return true, so that streamScreen rebuilds the codec with
     * the current settings.
     */
    private final AtomicBoolean resetEncoder = new AtomicBoolean();
    /**
     * Checked at the top of every encode iteration; once true, encode and then streamScreen both
     * end.
     */
    private final AtomicBoolean stopEncoder = new AtomicBoolean();
    private VideoEncoderType mVideoCodecType = VideoEncoderType.VIDEO_PICTURE_TYPE_H264;
    private StreamStatistics mStreamStatistics = null;
    /**
     * Output bytes counted since the last key frame, config buffers included; reset to 0 when a
     * key frame is emitted.
     */
    private long mBitrateSum = 0;
    /**
     * Microsecond time of the last emitted key frame; 0 means none yet, which skips the bitrate
     * estimate.
     */
    private long mLastKeyFrameTimeStamp = 0;
    /**
     * Serializes live setParameters calls against the codec reset and release in streamScreen.
     */
    private final Object mVideoLock = new Object();
    /**
     * When true, the codec is tuned through the vendor va-ext keys and the JSON parameter file
     * instead of the vendor QP range keys.
     */
    private boolean mIsKbox = false;

    // va encoder parameter
    static int UPDATE_EXTEND_VBV_BUF_SIZE = 0x00000080;
    /**
     * Update flags OR-ed into update-type-mask in setEncoderParameter to mark which vbv values in
     * the same Bundle are meant to apply.
     */
    static int UPDATE_EXTEND_VBV_MAX_RATE = 0x00000040;
    static int UPDATE_EXTEND_CRF  = 0x00000020;

    /**
     * Setting flags OR-ed into set-type-mask at codec creation, paired with the qp-min and qp-max
     * keys.
     */
    static int SET_EXTEND_QP_MIN = 0x00020000;
    static int SET_EXTEND_QP_MAX = 0x00010000;

    /**
     * Starts both handler threads and sets the defaults: 6000 kbps (multiplied by 1000 when passed
     * to the codec), 30 fps, and QP from 15 to 30.
     */
    public SurfaceTextureEncoder() {
        if (mRtcHandler == null) {
            mRtcHandlerThread.start();
            mRtcHandler = new RtcHandler(mRtcHandlerThread.getLooper());
        }

        String model = SystemProperties.get("ro.product.model");
        if ("Kbox".equals(model)) {
            mIsKbox = true;
        }
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        mEncoderSetting = new EncoderSetting(true);
        mEncoderSetting.bitrate = 6000;
        mEncoderSetting.max_fps = 30;
        mEncoderSetting.min_qp = 15;
        mEncoderSetting.max_qp = 30;

        ALogUtil.i(TAG, "SurfaceTextureEncoder");
    }

    /**
     * Double-checked locking: the inner null check stops two threads that both saw null from each
     * building an instance.
     */
    public static SurfaceTextureEncoder getInstance() {
        if (instance == null) {
            synchronized (SurfaceTextureEncoder.class) {
                if (instance == null) {
                    instance = new SurfaceTextureEncoder();
                }
            }
        }
        return instance;
    }

    /**
     * Only 90 and 270 count as rotated; any other value, negative ones included, counts as
     * upright, and the caller maps the result to the orientation argument 1 or 0.
     */
    private static boolean isDeviceRotated(int orientation) {
        switch (orientation) {
            case 90:
            case 270:
                return true;
            case 0:
            case 180:
            default:
                return false;
        }
    }

    /**
     * No hardware context is exposed; like enableSharpen and fixedRotation it does nothing, and
     * isBlackFrame always reports false.
     */
    @Override
    public void getHwContext(HWDeviceContext ctx) {

    }

    @Override
    public void enableSharpen(boolean enable, String parm) {

    }

    @Override
    public boolean isBlackFrame(GameVideoFrame videoFrame) {
        return false;
    }

    /**
     * A null argument keeps the previously stored context or listener. The physical size read here
     * is replaced by the override size at the start of every streamScreen pass. The method always
     * returns true.
     */
    @Override
    public boolean init(Context context, IFrameAvailableListener frameAvailableListener) {
        if (context != null) {
            this.context = context;
        }

        if (frameAvailableListener != null) {
            this.frameAvailableListener = frameAvailableListener;
        }

        mOverrideWidth = ScreenUtils.getPhysicalSize().x & 0xFFFE;
        mOverrideHeight = ScreenUtils.getPhysicalSize().y & 0xFFFE;

        return true;
    }

    /**
     * Removing any pending runnable first means at most one run waits in the queue; if a loop is
     * already running, the new post runs only after that loop ends. The stop flag is cleared
     * before posting so the new run is not ended at once.
     */
    @Override
    public void start() {
        ALogUtil.i(TAG, "start encoder [" + Thread.currentThread().getName() + "]");
        mHandler.removeCallbacks(mStreamRunnable);
        stopEncoder.set(false);
        mHandler.post(mStreamRunnable);
    }

    /**
     * A running loop sees the flag at its next iteration, within about the 100 ms dequeue timeout;
     * removeCallbacks only drops a run that has not started.
     */
    @Override
    public void stop() {
        ALogUtil.i(TAG, "stop encoder [" + Thread.currentThread().getName() + "]");
        if (mHandler != null) {
            stopEncoder.set(true);
            mHandler.removeCallbacks(mStreamRunnable);
        }
    }

    /**
     * Each field is checked on its own, and a field that fails its check keeps the stored value.
     * The live update below uses the incoming values rather than the stored ones.
     */
    @Override
    public void setEncoderParameter(EncoderSetting encoderSetting) {
        // The QP pair is accepted only as a whole, when 0 < min <= max <= 51; for example 20/40 is
        // stored, while 40/20 or 10/60 is ignored.
        if (0 < encoderSetting.min_qp && encoderSetting.min_qp <= encoderSetting.max_qp && encoderSetting.max_qp <= 51) {
            ALogUtil.i(TAG, "setParameters qp_min:" + encoderSetting.min_qp + " qp_max:" + encoderSetting.max_qp);
            mEncoderSetting.min_qp = encoderSetting.min_qp;
            mEncoderSetting.max_qp = encoderSetting.max_qp;
        }

        // Bitrate is in kbps; values below 1000 are not stored for later codecs, although any
        // positive value still reaches the live codec below.
        if (encoderSetting.bitrate >= 1000) {
            mEncoderSetting.bitrate = encoderSetting.bitrate;
        }

        // Only 30 and 60 are accepted; any other frame rate keeps the stored value.
        if (encoderSetting.max_fps == 30 || encoderSetting.max_fps == 60) {
            mEncoderSetting.max_fps = encoderSetting.max_fps;
        }

        // Any known type forces a rebuild, even when it equals the current one.
        if (encoderSetting.encoder_type != VideoEncoderType.VIDEO_PICTURE_TYPE_UNKNOWN) {
            mEncoderSetting.encoder_type = encoderSetting.encoder_type;
            mVideoCodecType = encoderSetting.encoder_type;
            ALogUtil.i(TAG, "MIME:" + mEncoderSetting.encoder_type);
            resetEncoder.set(true);
        }

        if (encoderSetting.mVpaasParameter != null) {
            mEncoderSetting.mVpaasParameter = encoderSetting.mVpaasParameter;
            ALogUtil.i(TAG, "setParameters vpaas encode par:" + mEncoderSetting.mVpaasParameter);
        }

        // The lock keeps this call from meeting the codec while streamScreen resets or releases
        // it; when no codec exists, the settings apply only at the next build.
        synchronized (mVideoLock) {
            if (mCodec != null) {
                try {
                    Bundle extra = new Bundle();
                    // A value of 0 with this key asks the running encoder for a sync frame soon.
                    if (encoderSetting.force_keyframe) {
                        extra.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                    }

                    if (encoderSetting.bitrate > 0) {
                        // Example: 4000 kbps gives 4,000,000 bps, and on mIsKbox devices a vbv
                        // buffer of 2,000,000 and a vbv max rate of 4,000,000.
                        int bitrate = encoderSetting.bitrate * 1000;
                        extra.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
                        if (mIsKbox) {
                            extra.putInt("vendor.va-ext-video-tuning-params.update-type-mask", UPDATE_EXTEND_VBV_BUF_SIZE | UPDATE_EXTEND_VBV_MAX_RATE );
                            extra.putInt("vendor.va-ext-video-tuning-params.update-vbv-buf-size", bitrate/2);
                            extra.putInt("vendor.va-ext-video-tuning-params.update-vbv-max-rate", bitrate);
                            ALogUtil.i(TAG, "setParameters vbv:" + bitrate/2 + " vbv-max:" + bitrate);
                        }
                    }

                    // Any failure here is only logged; the stored settings above have already
                    // changed.
                    mCodec.setParameters(extra);
                    SurfaceHelper.repaintEverything();
                    ALogUtil.i(TAG, "setParameters key:" + encoderSetting.force_keyframe + " bitrate:" + encoderSetting.bitrate * 1000);
                } catch (Exception e) {
                    ALogUtil.e(TAG, "setParameters fail:" + e);
                }
            }
        }
    }

    /**
     * crop_mode and fix_orientation are ignored. A zero width or height is ignored, and a size
     * like 1921x1081 becomes 1920x1080 and triggers a rebuild.
     */
    @Override
    public void changeOversize(int width, int height, int crop_mode, boolean fix_orientation) {
        if (width * height == 0) return;
        ALogUtil.i(TAG, "changeOversize " + width + "x" + height);
        // round down to an even resolution
        mTargetWidth = width & 0xFFFE;
        mTargetHeight = height & 0xFFFE;
        resetEncoder.set(true);
    }

    /**
     * Same as changeOversize, but it reports whether the request was taken: false for a zero area,
     * otherwise true.
     */
    @Override
    public boolean updateResolution(final int width, final int height) {
        if (width * height == 0) return false;
        ALogUtil.i(TAG, "updateResolution " + width + "x" + height);
        // round down to an even resolution
        mTargetWidth = width & 0xFFFE;
        mTargetHeight = height & 0xFFFE;
        resetEncoder.set(true);
        return true;
    }

    @Override
    public boolean isEnableRotation() {
        return mIsEnableRotation;
    }

    @Override
    public void enableRotation(boolean enable) {
        mIsEnableRotation = enable;
        ALogUtil.i(TAG, "enableRotation " + enable);
    }

    /**
     * stop runs first so the encode loop ends by itself. The RTC thread is joined, but the
     * VideoEncoder thread is only asked to quit after its queue is cleared, so a running loop
     * finishes on its own.
     */
    @Override
    public void release() {
        ALogUtil.i(TAG, "release video encoder start");

        stop();
        if (mRtcHandlerThread != null) {
            try {
                mRtcHandlerThread.quitSafely();
                mRtcHandlerThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quitSafely();
        }
        ALogUtil.i(TAG, "release video encoder success");
    }

    @Override
    public void fixedRotation(boolean isFixed) {

    }

    @Override
    public void setStreamStatistics(StreamStatistics statistics) {
        mStreamStatistics = statistics;
    }

    /**
     * An IOException from streamScreen is only printed, and the VideoEncoder thread stays
     * available for the next start.
     */
    private final Runnable mStreamRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                streamScreen();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each pass of the outer loop builds one codec and display binding and tears them down again;
     * alive decides whether to build another. The listed exception types force a retry, while any
     * other exception escapes through the outer finally.
     */
    private void streamScreen() throws IOException {
        boolean alive;
        try {
            do {
                try {
                    // The override size is read again on every pass, so each rebuild uses the
                    // current screen size as the capture area.
                    mOverrideWidth = ScreenUtils.getOverrideSize().x & 0xFFFE; //取偶数
                    mOverrideHeight = ScreenUtils.getOverrideSize().y & 0xFFFE; //取偶数
                    // HEVC is the default; only the H.264 type selects AVC.
                    String mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
                    if (mVideoCodecType == VideoEncoderType.VIDEO_PICTURE_TYPE_H264)
                        mime = MediaFormat.MIMETYPE_VIDEO_AVC;

                    final MediaFormat format = MediaFormat.createVideoFormat(
                            mime, mTargetWidth, mTargetHeight);
                    // Constant bitrate mode, with the kbps setting scaled to bps and a key frame
                    // at least every 3 seconds.
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                            MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, mEncoderSetting.bitrate * 1000);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, mEncoderSetting.max_fps);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
                    if (mIsKbox) {
                        format.setInteger("vendor.va-ext-video-setting-params.set-type-mask", SET_EXTEND_QP_MAX | SET_EXTEND_QP_MIN);
                        format.setInteger("vendor.va-ext-video-setting-params.qp-min", mEncoderSetting.min_qp);
                        format.setInteger("vendor.va-ext-video-setting-params.qp-max", mEncoderSetting.max_qp);
                        parseVaEncoderPar(mEncoderSetting.mVpaasParameter);
                    } else {
                        format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-min", mEncoderSetting.min_qp);
                        format.setInteger("vendor.qti-ext-enc-qp-range.qp-i-max", mEncoderSetting.max_qp);
                        format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-min", mEncoderSetting.min_qp);
                        format.setInteger("vendor.qti-ext-enc-qp-range.qp-p-max", mEncoderSetting.max_qp);
                        parseEncoderParVpaas(format, mEncoderSetting.mVpaasParameter);
                    }
                    ALogUtil.i(TAG, "create encoder [" + mTargetWidth + "x" + mTargetHeight
                            + "]bitrate:" + mEncoderSetting.bitrate + "fps:" + mEncoderSetting.max_fps
                            + " min_qp:" + mEncoderSetting.min_qp + " max_qp:" + mEncoderSetting.max_qp);
                    // A null name selects the platform's default encoder for the mime type.
                    // MediaCodec requires configure before createInputSurface, and both before
                    // start.
                    mCodec = createMediaCodec(mime, null);
                    mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    mSurface = mCodec.createInputSurface();

                    // The display from the previous pass is destroyed before a new one is bound to
                    // the new surface.
                    if (mDisplay != null) {
                        SurfaceHelper.destroyDisplay(mDisplay);
                    }
                    mDisplay = SurfaceHelper.createDisplay("encoder_capture");
                    final Rect contentRect = new Rect();
                    final Rect videoRect = new Rect();
                    // The screen override size is the content area and the target size is the
                    // video area, so the screen is scaled to the encoder size.
                    getDisplayProjectionArea(contentRect, videoRect, mOverrideWidth, mOverrideHeight,
                            mTargetWidth, mTargetHeight);
                    SurfaceHelper.setDisplaySurface(mDisplay, mSurface,
                            isDeviceRotated(ScreenUtils.getRotation()) ? 1 : 0, contentRect, videoRect);
                    mCodec.start();

                    // Blocks until stop, reset or end of stream; true means build a new codec.
                    alive = encode();
                    mCodec.stop();
                } catch (IllegalStateException | IllegalArgumentException | IOException e) {
                    alive = true;
                    e.printStackTrace();
                } finally {
                    // The reset and release run under mVideoLock so that setEncoderParameter,
                    // which calls setParameters on the same codec under that lock, never reaches
                    // a codec halfway through teardown. The next pass builds a new codec.
                    synchronized (mVideoLock) {
                        try {
                            // reset followed by release frees the codec on every pass; failures
                            // are only printed so that the surface release still runs.
                            mCodec.reset();
                            mCodec.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mSurface != null) {
                        mSurface.release();
                    }
                }
            } while (alive);
        } finally {
            // Runs once the loop ends or an exception escapes; it releases the last codec and the
            // virtual display.
            try {
                mCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mDisplay != null) {
                SurfaceHelper.destroyDisplay(mDisplay);
            }
        }
    }

    /**
     * Drains encoder output until stop, reset or end of stream. It returns true only for a reset,
     * and false for a stop or an end of stream.
     */
    private boolean encode() throws IOException, IllegalStateException {
        boolean keyframe = false;
        boolean eof = false;
        boolean alive = true;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while (!eof) {
            if (stopEncoder.get()) {
                alive = false;
                break;
            }
            // Waits up to 100 ms; negative results such as a timeout or a format change skip the
            // frame handling below.
            int outputBufferId = mCodec.dequeueOutputBuffer(bufferInfo, 100_000);
            // The reset check follows the dequeue, so a requested rebuild takes effect within
            // about one timeout.
            if (resetEncoder.get()) {
                ALogUtil.i(TAG, "encoder need reset");
                resetEncoder.set(false);
                break;
            }
            eof = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            if (eof) {
                ALogUtil.i(TAG, "BUFFER_FLAG_END_OF_STREAM");
            }
            try {
                if (outputBufferId >= 0) {
                    ByteBuffer codecBuffer = mCodec.getOutputBuffer(outputBufferId);
                    // The key frame flag decides whether the stored codec config is prepended
                    // below.
                    keyframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;

                    mBitrateSum = mBitrateSum + bufferInfo.size;
                    // Keep a copy of the codec config to prepend to key frames.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                        if (codecBuffer != null) {
                            // The direct buffer is sized from bufferInfo.size, and put copies the
                            // codec buffer's remaining bytes into it.
                            mCodecConfig = ByteBuffer.allocateDirect(bufferInfo.size);
                            mCodecConfig.put(codecBuffer);
                            mCodecConfig.rewind();
                            ALogUtil.i(TAG, "CodecBuffer " + mCodecConfig);
                        }
                    }

                    // Frames with no bytes, or arriving with no listener set, are dropped after
                    // being counted in mBitrateSum.
                    if (this.frameAvailableListener != null && codecBuffer != null && codecBuffer.remaining() != 0) {
                        final GameVideoFrame videoFrame = new GameVideoFrame();
                        ByteBuffer buffer;
                        // IDR frame need add sps pps
                        if (keyframe && mCodecConfig != null) {
                            // Example: a 30-byte config and a 50,000-byte key frame give one
                            // 50,030-byte buffer, config first.
                            buffer = ByteBuffer.allocateDirect(codecBuffer.remaining() + mCodecConfig.remaining());
                            buffer.put(mCodecConfig);
                            buffer.put(codecBuffer);
                            buffer.rewind();
                            // Rewinding restores the config for the next key frame, since put
                            // consumed it.
                            mCodecConfig.rewind();

                            // In microseconds (nanoTime / 1000), the same unit as presentationTimeUs.
                            long nowTimeUs = System.nanoTime()/1000;
                            // Logged as the gap between now and the frame's presentation time,
                            // both in microseconds.
                            long captureTime = nowTimeUs - bufferInfo.presentationTimeUs;
                            long bitrate = 0;
                            if (mLastKeyFrameTimeStamp != 0) {
                                long span = nowTimeUs - mLastKeyFrameTimeStamp;
                                // Bytes times 8 gives bits, and dividing by a span in microseconds
                                // and multiplying by 1000 gives kbps. Example: 750,000 bytes over
                                // 1,000,000 us gives 6000.
                                bitrate = mBitrateSum * 8 * 1000 / span;
                            }
                            mBitrateSum = 0;
                            mLastKeyFrameTimeStamp = nowTimeUs;
                            ALogUtil.i(TAG, "encode key frame "+ buffer + " spend "+ captureTime + " bitrate:" + bitrate);
                        } else {
                            buffer = ByteBuffer.allocateDirect(codecBuffer.remaining());
                            buffer.put(codecBuffer);
                            buffer.rewind();
                        }

                        videoFrame.buffer = buffer;
                        // For compressed output the stride simply repeats the target width.
                        videoFrame.stride = mTargetWidth;
                        videoFrame.width = mTargetWidth;
                        videoFrame.height = mTargetHeight;
                        // AVC marks H.264 output and HEVC any other codec type, which is HEVC in
                        // streamScreen.
                        videoFrame.format = (mVideoCodecType == VideoEncoderType.VIDEO_PICTURE_TYPE_H264)
                                ? GameVideoFrame.PixelFormat.AVC : GameVideoFrame.PixelFormat.HEVC;
                        // 1 marks a key frame and 2 any other frame.
                        videoFrame.frameType = keyframe ? 1 : 2;
                        // With rotation disabled, frames always carry 0.
                        videoFrame.rotation = (mIsEnableRotation ? ScreenUtils.getRtcRotation() : 0);
                        // Converts the codec's microsecond presentation time to nanoseconds.
                        videoFrame.timestamp = bufferInfo.presentationTimeUs * 1000;
                        long now = System.nanoTime();
                        // Measured against System.nanoTime, so the result reads as a delay in
                        // milliseconds when presentation times share that clock.
                        long encoder_elapsed = (now - videoFrame.timestamp) / 1000000; //ms
                        // setStreamStatistics must have supplied a non-null object before output
                        // arrives, since it is dereferenced here without a check.
                        mStreamStatistics.onCaptureFrame(encoder_elapsed, mTargetWidth, mTargetHeight);
                        this.frameAvailableListener.onFrameAvailable(videoFrame);
                    } else {
                        ALogUtil.e(TAG, Thread.currentThread().getName() + "-mRecordStateListener is null");
                    }
                }
            } finally {
                // Every dequeued buffer goes back to the codec, even when the listener or
                // statistics code throws.
                if (outputBufferId >= 0) {
                    mCodec.releaseOutputBuffer(outputBufferId, false);
                }
            }
        }
        ALogUtil.i(TAG, "encode loop done");
        return !eof && alive;
    }

    /**
     * Fills the content rect from the display size and the video rect from the target size,
     * swapping width and height of both when ScreenUtils reports rotation. Example: display
     * 1080x2400 and target 720x1600 give 2400x1080 and 1600x720 when rotated.
     */
    private void getDisplayProjectionArea(Rect outputContentRect, Rect outputVideoRect,
                                          int displayWidth, int displayHeight, int targetWidth, int targetHeight) {
        int displayWidthTemp = targetWidth;
        int displayHeightTemp = targetHeight;
        int overrideWidth = displayWidth;
        int overrideHeight = displayHeight;
        if (ScreenUtils.isDeviceRotated()) {
            displayWidthTemp = targetHeight;
            displayHeightTemp = targetWidth;
            overrideWidth = displayHeight;
            overrideHeight = displayWidth;
        }
        outputContentRect.set(new Rect(0, 0, overrideWidth, overrideHeight));
        outputVideoRect.set(new Rect(0, 0, displayWidthTemp, displayHeightTemp));
    }

    /**
     * Creates the codec by exact name when one is given, otherwise by mime type; each failure is
     * logged and rethrown to streamScreen.
     */
    private static MediaCodec createMediaCodec(final String mime,
                                               final String encodeName) throws IOException {
        if (encodeName != null) {
            ALogUtil.i(TAG, "Creating encoder by name: '" + encodeName + "'");
            final MediaCodec codec;
            try {
                codec = MediaCodec.createByCodecName(encodeName);
            } catch (final IOException e) {
                ALogUtil.i(TAG, "Could not create video encoder '" + encodeName + "' for " + mime + "\n");
                throw e;
            }
            return codec;
        } else {
            try {
                final MediaCodec codec = MediaCodec.createEncoderByType(mime);
                ALogUtil.i(TAG, "Using video encoder: '" + codec.getName() + "'");
                return codec;
            } catch (final IOException | IllegalArgumentException e) {
                ALogUtil.i(TAG, "Could not create default video encoder for " + mime);
                throw e;
            }
        }
    }

    /**
     * A plain Handler bound to mRtcHandlerThread's looper, with no message handling of its own.
     */
    private class RtcHandler extends Handler {
        public RtcHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Writes the buffer's remaining bytes to path, appending or truncating as requested; errors
     * are only printed.
     */
    private void dumpByteBuffer(ByteBuffer byteBuffer, String path, boolean append) {
        File file = new File(path);
        FileChannel wChannel = null;
        try {
            wChannel = new FileOutputStream(file, append).getChannel();
            wChannel.write(byteBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each inner list is read as [key, value]. Strings, Integers and Doubles (narrowed to float)
     * are set on the format, and other value types are skipped. An error such as a short list or a
     * non-String key stops the remaining entries, but keeps those already set.
     */
    private void parseEncoderParVpaas(MediaFormat format, List<List<Object>> vpaasPar) {
        if (format == null || vpaasPar == null) return;
        try {
            for (final List<Object> values : vpaasPar) {
                final String entry_key = (String)values.get(0);
                final Object entry_value = values.get(1);
                if (entry_value instanceof String) {
                    String sVal = (String)entry_value;
                    format.setString(entry_key, sVal);
                } else if (entry_value instanceof Integer) {
                    int iVal = (int)entry_value;
                    format.setInteger(entry_key, iVal);
                } else if (entry_value instanceof Double) {
                    float fVal = ((Double)entry_value).floatValue();
                    format.setFloat(entry_key, fVal);
                }
            }
        } catch (Exception e) {
            ALogUtil.e(TAG, "parseEncoderParVpaas " + e.toString());
        }
    }

    /**
     * Starts from the VaEncParam defaults, overrides the four QP fields with the current range,
     * then applies vpaasPar entries, which can override those QP fields again. The result replaces
     * the file at the fixed path, and write errors are only printed.
     */
    private void parseVaEncoderPar(List<List<Object>> vpaasPar) {
        ALogUtil.i(TAG, "parseVaEncoderPar " + vpaasPar);
        String defaultParam = VaEncParam.generateDefaultParam();
        JsonObject jObj = JsonParser.parseString(defaultParam).getAsJsonObject();
        jObj.addProperty("qpMinI", mEncoderSetting.min_qp);
        jObj.addProperty("qpMaxI", mEncoderSetting.max_qp);
        jObj.addProperty("qpMinPB", mEncoderSetting.min_qp);
        jObj.addProperty("qpMaxPB", mEncoderSetting.max_qp);
        if (vpaasPar != null) {
            try {
                for (final List<Object> values : vpaasPar) {
                    final String entry_key = (String)values.get(0);
                    final Object entry_value = values.get(1);
                    if (entry_value instanceof String) {
                        String sVal = (String)entry_value;
                        jObj.addProperty(entry_key, sVal);
                    } else if (entry_value instanceof Integer) {
                        int iVal = (int)entry_value;
                        jObj.addProperty(entry_key, iVal);
                    } else if (entry_value instanceof Double) {
                        // Unlike parseEncoderParVpaas, Doubles are stored unchanged rather than
                        // narrowed to float.
                        Double dVal = (Double)entry_value;
                        jObj.addProperty(entry_key, dVal);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        try (FileWriter fw = new FileWriter("/vendor/etc/default_enc_params.json", false)) {
            fw.write(jObj.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialized by Gson with field names as the JSON keys, so renaming a field changes the key
     * written to the parameter file.
     */
    public static class VaEncParam {
        public int gopSize = 1;
        public int lookaheadDepth = 0;
        public int tune = 1;
        public int keyint = 0;
        public int crf = 268435455;
        public int cqp = 0;
        public int llRc = 3;
        public int initQp = 268435455;
        public int vbvBufSize = 0;
        public int vbvMaxRate = 0;
        public int intraQpDelta = -2;
        public int qpMinI = 18;
        public int qpMaxI = 36;
        public int qpMaxPB = 36;
        public int qpMinPB = 18;
        public int aqStrength = 268435455;
        public int qualityMode = 2;
        public int gdrDuration = 0;
        public int P2B = 268435455;
        public int bBPyramid = 1;
        public int maxFrameSizeMultiple = 268435455;
        public int maxFrameSize = 268435455;
        public int maxBFrames = 268435455;
        public int hrd = 0;
        public int pictureSkip = 0;
        public int colorConversionType = 268435455;
        public int vfr = 0;
        public int svcTLayers = 0;
        public int sliceSize = 0;
        public int enableCalcPSNR = 0;
        public int ltrInterval = 0;
        public int ltrQpDelta = 0;
        public int ltrRefGap = 0;
        public int openGop = 0;
        public int smartEnc = 0;
        public int disableMMCO = 0;
        public int inLoopDSRatio = 268435455;
        public int aqMode = 268435455;
        public int psyFactor = 268435455;
        public int rdoLevel = 268435455;
        public int enableRdoQuant = 268435455;
        public int qCompress = 268435455;
        public int bitRateBalanceLevel = 0;
        public int rotation = 0;
        /**
         * Pretty-prints a freshly built instance, so the output always holds the field initializer
         * values.
         */
        public static String generateDefaultParam() {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            VaEncParam o = new VaEncParam();
            return gson.toJson(o);
        }
    }
}
