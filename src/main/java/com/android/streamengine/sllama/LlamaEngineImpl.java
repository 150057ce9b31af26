/*
 * Adapts the IStreamingEngine contract onto an LMEngine instance, so a cloud game host can stream
 * captured video and audio to remote users, exchange messages and receive remote media. init
 * creates the engine and fixes the codec and QP choices. setVideoEncodeConfigure must supply a
 * stream description before joinRoom, which joins, publishes both streams and applies audio and
 * video encoder settings; after that, frames flow in through pushVideoFrame and pushAudioFrame.
 * Engine events come back through the inner LlamaEngineListener, which records the last joined
 * user id and the first remote audio format; the publish, frame-sent and callFun audio paths read
 * that state later. callFun installs observers that convert remote frames into the host's frame
 * types and hand them to host sinks.
 */
package com.android.streamengine.sllama;

import android.content.Context;
import android.opengl.GLES30;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.cloudgame.utils.log.ALogUtil;
import com.android.streamingengine.AudioFrameCapture.GameAudioChannel;
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame;
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate;
import com.android.streamingengine.Bytedance.GameAudioSink;
import com.android.streamingengine.Bytedance.GameMediaStreamType;
import com.android.streamingengine.Bytedance.GameVideoFrame;
import com.android.streamingengine.Bytedance.GameVideoSink;
import com.android.streamingengine.Bytedance.HWDeviceContext;
import com.android.streamingengine.CaptureConfigure;
import com.android.streamingengine.GameStreamInfo;
import com.android.streamingengine.StreamManager.AbParse;
import com.android.streamingengine.StreamManager.EngineFactory;
import com.android.streamingengine.StreamManager.IStreamNodeEventHandler;
import com.android.streamingengine.StreamManager.IStreamingEngine;
import com.android.streamingengine.StreamManager.RTCAudioEventListener;
import com.android.streamingengine.StreamManager.RTCVideoEventListener;
import com.android.streamingengine.StreamManager.StreamingConfig;
import com.bytedance.cloudgame.sllamaengine.engine.CapFrameInfo;
import com.bytedance.cloudgame.sllamaengine.engine.ILMAudioFrameObserver;
import com.bytedance.cloudgame.sllamaengine.engine.ILMEngineEventHandler;
import com.bytedance.cloudgame.sllamaengine.engine.ILMVideoFrameObserver;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioDecoderConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioEncoderConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioFrame;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioFrameInfo;
import com.bytedance.cloudgame.sllamaengine.engine.LMConstants;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngine;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngineConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMLocalAudioPropertiesInfo;
import com.bytedance.cloudgame.sllamaengine.engine.LMLocalStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRemoteStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRoom;
import com.bytedance.cloudgame.sllamaengine.engine.LMRoomConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMRoomStats;
import com.bytedance.cloudgame.sllamaengine.engine.LMServerConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMSubscribeConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoEncoderConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoFrame;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoFrameInfo;
import com.bytedance.cloudgame.sllamaengine.engine.LocalAudioStats;
import com.bytedance.cloudgame.sllamaengine.engine.LocalStreamStats;
import com.bytedance.cloudgame.sllamaengine.engine.LocalVideoStats;
import com.bytedance.cloudgame.sllamaengine.engine.RemoteStreamStats;
import com.bytedance.datachannelpb.MessageData;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one LMEngine handle at a time. Many entry points log and return -1 or false when init has
 * not produced an engine.
 */
public class LlamaEngineImpl implements IStreamingEngine {
    private final String TAG = "LlamaEngineImpl";
    /**
     * Set by init and cleared by unint. Null means there is no engine, which the guarded entry
     * points check before any engine call.
     */
    private LMEngine mLlamaEngine = null;
    private IStreamNodeEventHandler mCallbackHandler = null;
    /**
     * Assigned only after the engine's joinRoom succeeds. While it is still null, leaveRoom skips
     * the engine call.
     */
    private LMLocalStreamKey mLocalStreamKey;
    /**
     * Set at the start of joinRoom even when the join then fails. It is the room half of outgoing
     * message keys and the prefix of every log line.
     */
    private String mRoomID;
    /**
     * User id from the most recent onUserJoined; it is null until a user joins. It is reused as
     * the user in publish and first-frame-sent notifications.
     */
    private String mUid;
    private String mAppid;
    private Context mContext;
    private StreamingConfig mStreamingConfig;
    /**
     * Holds the codec mode, codec id and QP range chosen in init. joinRoom replaces it with the
     * full config, and setVideoEncodeConfigure copies codec and QP from it when reconfiguring
     * during a session.
     */
    private LMVideoEncoderConfig mVideoConfig;
    /**
     * Starts as hardware encoding with the H.265 id; init switches the id to H.264 for a matching
     * media provider.
     */
    private int mTargetCodecMode = LMConstants.VIDEO_CODEC_MODE_HARDWARE;
    private int mTargetCodecId = LMConstants.VIDEO_CODEC_ID_H265;

    /**
     * Sequence number stamped on each pushed video frame. It counts from zero for the life of this
     * object and is not reset by leaving or rejoining.
     */
    private long mFrameIndex = 0;

    private EngineFactory.EngineType mStreamType;

    private Map<String, Object> mParameter;

    /**
     * First entry of the latest list given to setVideoEncodeConfigure. joinRoom reads its size,
     * frame rate and bitrates, so it must be set before joining.
     */
    private CaptureConfigure.VideoStreamDescription mVideoEncodeInfo;

    /**
     * Becomes true after the first successful join and is never set back to false; it gates live
     * encoder reconfiguration.
     */
    private boolean mRoomJoined = false;

    /**
     * Remote audio format from onFirstRemoteAudioFrame. The audio sink observer reads it for every
     * frame, so it must be set before remote audio frames arrive.
     */
    private LMAudioFrameInfo mAudioInfo;

    public LlamaEngineImpl(EngineFactory.EngineType type) {
        mStreamType = type;
    }

    @Override
    public int init(Context context, String appId, HWDeviceContext hwDeviceContext, IStreamNodeEventHandler eventHandler, Map<String, Object> parameter, StreamingConfig streamingConfig) {
        mContext = context;
        mCallbackHandler = eventHandler;
        mStreamingConfig = streamingConfig;
        mAppid = appId;
        // The session id is used only in the success log; without the key it stays empty.
        String sessionid = "";
        if (parameter.containsKey("session_id")) {
            sessionid = (String) parameter.get("session_id");
        }
        // The engine's cache lives under the app's private data directory.
        String cache_dir = mContext.getDataDir().getAbsolutePath();
        LMEngineConfig llama_engine_config = new LMEngineConfig(cache_dir, LMConstants.LOG_TYPE_CONSOLE, 2);
        mParameter = parameter;
        // Every engine event goes to the listener passed here, so the listener can fire as soon as
        // the engine exists.
        mLlamaEngine = LMEngine.createEngine(context, llama_engine_config, mLlamaEngineListener, null);

        // On failure no codec or QP field is set, and later calls such as joinRoom return -1 on
        // their own null checks.
        if (mLlamaEngine == null) {
            printLog(LOG_INFO, "create Llama engine fail!");
            return -1;
        }

        if (streamingConfig.mIsBoeEnv) {
            mLlamaEngine.setRuntimeParameters("{\"enable_boe\": \"true\"}");
        }

        // Default QP range, kept unless a valid override below replaces it.
        int minqp = 18;
        int maxqp = 36;

        if (mParameter != null && mParameter.size()>0) {
            // The casts need boxed Integer values; any other stored type throws ClassCastException
            // here.
            if (mParameter.containsKey("min_qp")) {
                minqp = (int)mParameter.get("min_qp");
            }
            if (mParameter.containsKey("max_qp")) {
                maxqp = (int)mParameter.get("max_qp");
            }
            // Caller values survive only as a pair that passes this check: min above zero, min not
            // above max, max at most 55. For example, min_qp 20 with max_qp 60 fails on max and
            // both revert to 18 and 36, while min_qp 20 alone gives 20 to 36.
            if (minqp <=0 || minqp > maxqp || maxqp > 55) {
                minqp = 18;
                maxqp = 36;
            }
        }

        // When both system properties are positive and ordered, they override the range above, and
        // the 55 ceiling is not checked for them. For example, 22 and 40 give 22 to 40; a 0 or a
        // missing property for either leaves the earlier range.
        int force_minqp = SystemProperties.getInt("persist.sys.miniqp", 0);
        int force_maxqp = SystemProperties.getInt("persist.sys.maxqp", 0);
        if (force_minqp > 0 && force_maxqp > 0 && force_maxqp >= force_minqp) {
            minqp = force_minqp;
            maxqp = force_maxqp;
            ALogUtil.i(TAG, "llama create force qp " + minqp + "-" + maxqp);
        }

        // A media provider name containing this marker switches only the codec id to H.264; the
        // mode stays hardware.
        if (streamingConfig.mMediaProvider != null &&
                streamingConfig.mMediaProvider.contains("llama-webrtc")) {
            mTargetCodecId = LMConstants.VIDEO_CODEC_ID_H264;
        }

        // Only codec mode, codec id and QP matter here. Size, frame rate and bitrates are zero
        // placeholders until joinRoom builds the real config from mVideoEncodeInfo.
        mVideoConfig = new LMVideoEncoderConfig(0, 0, 0, 0, 0, mTargetCodecMode, mTargetCodecId, maxqp, minqp);

        printLog(LOG_INFO, "create Llama engine success! sessionId:" + sessionid + " isboe:" + streamingConfig.mIsBoeEnv);

        return 0;
    }

    @Override
    public int unint() {
        // A second call does nothing because the handle is already null. destroyEngine is static
        // and takes no handle.
        if (mLlamaEngine != null) {
            LMEngine.destroyEngine();
            mLlamaEngine = null;
            printLog(LOG_INFO, "destrpy Llama engine success!");
        }
        return 0;
    }

    @Override
    public int joinRoom(String roomId, String token, String uId, boolean autoSubscribe, boolean userCustomVideoEncode) {
        // Stored before the null check, so log lines carry the room id even when joining fails.
        mRoomID = roomId;
        if (mLlamaEngine == null) {
            return -1;
        }

        LMRoom[] rooms = new LMRoom[1];
        // Builds a single-room array; the provider name falls back to "llama" when the streaming
        // config has none.
        rooms[0] = new LMRoom(roomId, uId, !TextUtils.isEmpty(mStreamingConfig.mMediaProvider)? mStreamingConfig.mMediaProvider:"llama", null);

        // The A/B label is parsed, and its llama JSON is handed to the server config below as a
        // string.
        AbParse abParse = new AbParse();
        abParse.parse(mStreamingConfig.mRtcAbLabel);

        // Passes the inner port range as a two-element array of minimum and maximum.
        int[] inner_port = new int[2];
        inner_port[0] = mStreamingConfig.mInnerLlamaPort;
        inner_port[1] = mStreamingConfig.mInnerLlamaPortMax;

        LMLocalStreamKey localStreamKey = new LMLocalStreamKey(roomId, uId);
        LMRoomConfig roomConfig = new LMRoomConfig(true, true, true);
        // Collects account, product, game, app, device and pod ids, server address and port,
        // client ip and pre-join info from the streaming config; the numeric literals are passed
        // as they stand.
        LMServerConfig serverConfig = new LMServerConfig(
                inner_port, token, mStreamingConfig.getBizConfig().mAccountId,
                mStreamingConfig.getBizConfig().mProductId, Long.toString(mStreamingConfig.getBizConfig().mGameId), mAppid, mStreamingConfig.mRTCDeviceId,
                mStreamingConfig.mPodId, rooms, mStreamingConfig.mLlamaIdcName, 5000, mStreamingConfig.mLlamaIp,
                new int[]{mStreamingConfig.mLlamaPort}, abParse.llamaJson.toString(), 1, mStreamingConfig.mClientIp,
                mStreamingConfig.mLlamaPreJoinRoomInfo);

        // A negative engine result is returned unchanged, and no join state is recorded.
        int ret = mLlamaEngine.joinRoom(localStreamKey, roomConfig, serverConfig);
        if (ret < 0) {
            printLog(LOG_ERROR, "joinRoom error ret:" + ret);
            return ret;
        }
        // Recorded only after a successful join, so leaveRoom and live encoder changes act only
        // once a room was joined.
        mLocalStreamKey = localStreamKey;
        mRoomJoined = true;
        // Both streams are published immediately, before the encoder configs below are applied.
        mLlamaEngine.publishStream(LMConstants.MEDIA_STREAM_TYPE_VIDEO);
        mLlamaEngine.publishStream(LMConstants.MEDIA_STREAM_TYPE_AUDIO);

        // set audio config
        int audio_sample_rate = LMConstants.AUDIO_SAMPLE_RATE_48KHZ;
        // Audio settings are fixed here at 48 kHz, 10 ms frames, AAC, 16-bit stereo; no caller
        // setting changes them.
        int audio_frame_duration = LMConstants.AUDIO_FRAME_DURATION_10MS;
        int audio_codec_id = LMConstants.AUDIO_CODEC_ID_AAC;
        int sample_format = LMConstants.AUDIO_SAMPLE_FORMAT_16BIT;
        int audio_channels = LMConstants.AUDIO_CHANNELS_STEREO;

        printLog(LOG_INFO, "llama audio param : " + audio_sample_rate + ":" + sample_format + ":" + audio_channels + ":" + audio_frame_duration);

        LMAudioEncoderConfig audioEncoderConfig = new LMAudioEncoderConfig(audio_sample_rate, sample_format, audio_channels, audio_frame_duration, audio_codec_id);
        ret = mLlamaEngine.setAudioEncoderConfig(audioEncoderConfig);

        // Audio failure returns -3 but leaves the room joined and both streams published; the
        // video config step is skipped.
        if (ret < 0) {
            printLog(LOG_ERROR, "setAudioEncoderConfig error ret:" + ret);
            return -3;
        }

        // set video config
        int video_width = mVideoEncodeInfo.width;
        // Reads the description from setVideoEncodeConfigure. If none was given, this throws
        // NullPointerException after the join has already happened.
        int video_height = mVideoEncodeInfo.height;
        int video_framerate = mVideoEncodeInfo.frameRate;
        int video_max_bitrate_kdbs = mVideoEncodeInfo.maxKbps;
        int video_min_bitrate_kdbs = mVideoEncodeInfo.minKbps;

        printLog(LOG_INFO, "llama video param :  " + video_width + ":" + video_height + ":" + video_framerate + ":" + video_max_bitrate_kdbs + ":" + video_min_bitrate_kdbs + " qp:" + mVideoConfig.mMinQp + "-" + mVideoConfig.mMaxQp + " codec:" + mTargetCodecId + ":" + mTargetCodecMode);

        // Size, frame rate and bitrates come from the description; codec and QP come from the
        // init-time config.
        LMVideoEncoderConfig videoEncoderConfig = new LMVideoEncoderConfig(video_width, video_height, video_framerate, video_max_bitrate_kdbs, video_min_bitrate_kdbs, mTargetCodecMode, mTargetCodecId, mVideoConfig.mMaxQp, mVideoConfig.mMinQp);
        ret = mLlamaEngine.setVideoEncoderConfig(videoEncoderConfig);

        // Stored even when setVideoEncoderConfig fails, so later reconfiguration keeps the same
        // codec and QP either way.
        mVideoConfig = videoEncoderConfig;

        // Video failure returns -2; the join and published streams stay in place.
        if (ret < 0) {
            return -2;
        }

        return 0;
    }

    @Override
    public int leaveRoom() {
        // Stays 0 when no room was ever joined; otherwise it carries the engine's leave result.
        int ret = 0;
        // leaveRoom does not clear mLocalStreamKey or mRoomJoined.
        if (mLocalStreamKey != null) {
            ret = mLlamaEngine.leaveRoom(mLocalStreamKey);
        }

        printLog(LOG_INFO, "leaveRoom ret:" + ret);

        return ret;
    }

    @Override
    public boolean pushVideoFrame(GameVideoFrame videoFrame) {
        // The result is true only when the engine accepts the frame with a 0 return.
        boolean ret = false;

        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "pushVideoFrame call failed, llama engine is null ");
            return false;
        }

        // Unsupported pixel formats make the conversion throw IllegalArgumentException, which is
        // not caught here and reaches the caller.
        LMVideoFrame lmVideoFrame = getLlamaVideoFrame(videoFrame);
        CapFrameInfo info = lmVideoFrame.getCapInfo();
        if (info != null) {
            // Replaces the capture index copied from the source frame with this object's own
            // counter. Post-increment gives the first pushed frame 0, the next 1, and so on.
            info.mPodCapFrameIndex = mFrameIndex++;
            lmVideoFrame.setCapInfo(info);
        }
        ret = mLlamaEngine.pushExternalVideoFrame(lmVideoFrame) == 0;

        // Texture frames carry a fence created during conversion, and it is deleted as soon as the
        // push returns, so it lives only across this call. Frames without a positive sync value
        // skip the delete.
        if (lmVideoFrame.getGLSync() > 0) {
            GLES30.glDeleteSync(lmVideoFrame.getGLSync());
        }

        return ret;
    }

    /**
     * Converts a host frame into an engine frame. It maps the pixel format to an engine format and
     * buffer type, copies size, rotation and timestamp, wires plane slices or texture handles, and
     * attaches capture timing. Only TEXTURE_OES uses the GL texture buffer type; the other four
     * formats use raw memory.
     */
    private LMVideoFrame getLlamaVideoFrame(GameVideoFrame videoFrame) throws IllegalArgumentException {
        int llama_pix_format = -1;
        int buffer_type = LMConstants.VIDEO_FRAME_BUFFER_TYPE_RAW_MEMORY;
        if (videoFrame.format == GameVideoFrame.PixelFormat.RGBA) {
            llama_pix_format = LMConstants.VIDEO_PIXEL_FORMAT_RGBA;
        } else if (videoFrame.format == GameVideoFrame.PixelFormat.I420) {
            llama_pix_format = LMConstants.VIDEO_PIXEL_FORMAT_I420;
        } else if (videoFrame.format == GameVideoFrame.PixelFormat.NV21) {
            llama_pix_format = LMConstants.VIDEO_PIXEL_FORMAT_NV21;
        } else if (videoFrame.format == GameVideoFrame.PixelFormat.NV12) {
            llama_pix_format = LMConstants.VIDEO_PIXEL_FORMAT_NV12;
        } else if (videoFrame.format == GameVideoFrame.PixelFormat.TEXTURE_OES) {
            // texture input
            llama_pix_format = LMConstants.VIDEO_PIXEL_FORMAT_TEXTURE_OES;
            buffer_type = LMConstants.VIDEO_FRAME_BUFFER_TYPE_GL_TEXTURE;
        } else {
            // Formats outside the five handled ones throw before any engine frame is created.
            throw new IllegalArgumentException("not support pixel format");
        }

        LMVideoFrame lmVideoFrame = new LMVideoFrame(llama_pix_format, buffer_type);
        lmVideoFrame.setWidth(videoFrame.width);
        lmVideoFrame.setHeight(videoFrame.height);
        // Rotations 90, 180 and 270 map to engine values 2, 3 and 4; any other rotation is sent
        // as 1 (0 degrees).
        lmVideoFrame.setRotation(videoFrame.rotation == 90 ? LMConstants.VIDEO_ROTATION_90
                : videoFrame.rotation == 180 ? LMConstants.VIDEO_ROTATION_180
                : videoFrame.rotation == 270 ? LMConstants.VIDEO_ROTATION_270 : LMConstants.VIDEO_ROTATION_0);
        // The source timestamp is in nanoseconds. For example, 1,500,000,000 ns becomes 1500 ms,
        // and toMillis truncates any remainder.
        lmVideoFrame.setTimeStampMs(TimeUnit.NANOSECONDS.toMillis(videoFrame.timestamp));
        lmVideoFrame.setExternalDataInfo(videoFrame.extentData);
        if (llama_pix_format == LMConstants.VIDEO_PIXEL_FORMAT_I420) {
            // Starts from the whole buffer so that the window changes below begin from a known
            // position and limit.
            videoFrame.buffer.position(0);
            videoFrame.buffer.limit(videoFrame.buffer.capacity());

            // Plane sizes come from stride, not width. With stride 1920 and height 1080, Y is
            // 2,073,600 bytes, U is 518,400 bytes, and U and V strides are 960. V starts at
            // 2,592,000 and runs to capacity.
            int i420_y_frame_size = videoFrame.stride * videoFrame.height;
            int i420_u_frame_size = i420_y_frame_size / 4;
            int i420_y_stride = videoFrame.stride;
            int i420_uv_stride = videoFrame.stride / 2;

            // get y
            videoFrame.buffer.position(0);
            videoFrame.buffer.limit(i420_y_frame_size);
            // slice() shares content from position to limit, so each plane is a view onto the
            // source buffer rather than a separate array.
            lmVideoFrame.setPlaneData(0, videoFrame.buffer.slice());
            lmVideoFrame.setPlaneStride(0, i420_y_stride);

            // get u
            videoFrame.buffer.limit(i420_y_frame_size + i420_u_frame_size);
            // The limit is raised before the position moves, because Buffer.position throws when
            // the new position lies past the current limit.
            videoFrame.buffer.position(i420_y_frame_size);
            lmVideoFrame.setPlaneData(1, videoFrame.buffer.slice());
            lmVideoFrame.setPlaneStride(1, i420_uv_stride);

            // get v
            videoFrame.buffer.limit(videoFrame.buffer.capacity());
            // V is bounded by capacity, not a computed size, so any trailing bytes in the buffer
            // belong to V.
            videoFrame.buffer.position(i420_y_frame_size + i420_u_frame_size);
            lmVideoFrame.setPlaneData(2, videoFrame.buffer.slice());
            lmVideoFrame.setPlaneStride(2, i420_uv_stride);


            // Leaves the caller's buffer with position 0 and limit at capacity after slicing.
            videoFrame.buffer.position(0);
            videoFrame.buffer.limit(videoFrame.buffer.capacity());
        } else if (llama_pix_format == LMConstants.VIDEO_PIXEL_FORMAT_NV12) {
            // NV12 has a full-size Y plane followed by one interleaved UV plane of half that size
            // at the same stride. With stride 1920 and height 1080, Y is 2,073,600 bytes and UV is
            // 1,036,800 bytes starting at that offset.
            int yuv_y_frame_size = videoFrame.stride * videoFrame.height;
            int yuv_uv_frame_size = yuv_y_frame_size / 2;
            int nv_y_stride = videoFrame.stride;
            int nv_uv_stride = videoFrame.stride;

            // get y
            videoFrame.buffer.position(0);
            videoFrame.buffer.limit(yuv_y_frame_size);
            lmVideoFrame.setPlaneData(0, videoFrame.buffer.slice());
            lmVideoFrame.setPlaneStride(0, nv_y_stride);

            // get uv
            videoFrame.buffer.limit(yuv_y_frame_size + yuv_uv_frame_size);
            videoFrame.buffer.position(yuv_y_frame_size);
            lmVideoFrame.setPlaneData(1, videoFrame.buffer.slice());
            lmVideoFrame.setPlaneStride(1, nv_uv_stride);

            videoFrame.buffer.position(0);
            videoFrame.buffer.limit(videoFrame.buffer.capacity());
        } else if (llama_pix_format == LMConstants.VIDEO_PIXEL_FORMAT_TEXTURE_OES) {
            // Inserts a fence into the current GL context's command stream so the consumer can
            // wait for pending GPU work on the texture; this needs a current GL context on the
            // calling thread. pushVideoFrame deletes the fence.
            long glsync = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
            lmVideoFrame.setEGLContext(videoFrame.eglContext14);
            lmVideoFrame.setTextureId(videoFrame.textureId);
            lmVideoFrame.setTextureMatrix(videoFrame.transform);
            lmVideoFrame.setGLSync(glsync);
        } else {
            // RGBA and NV21 frames reach this branch: the error is logged, but the frame is still
            // returned without plane data set here.
            ALogUtil.e(TAG, "not support frame pixel format!");
        }

        // Each nanosecond capture timestamp is divided by 1000 into microseconds; for example,
        // 2,000,500 ns becomes 2000. The fourth value is the monotonic time at conversion.
        // pushVideoFrame later overwrites the index passed last.
        CapFrameInfo capFrameInfo = new CapFrameInfo(videoFrame.mSeiDetectId,
                videoFrame.mPodRecvDetectNano / 1000,
                videoFrame.mPodCapFrameNano / 1000,
                System.nanoTime() / 1000,
                videoFrame.mPodRgb2YuvBeginNano / 1000,
                videoFrame.mPodRgb2YuvEndNano / 1000,
                videoFrame.mPodCapFrameIndex);
        lmVideoFrame.setCapInfo(capFrameInfo);
        return lmVideoFrame;
    }

    /**
     * Converts a remote engine frame into a host frame for a video sink by reversing the rotation
     * and pixel format mappings. Unrecognised rotations become 0. Unrecognised formats, including
     * texture frames, are labelled I420. The buffers and line sizes returned by the engine getters
     * are stored as given for each plane.
     */
    private static GameVideoFrame getGameVideoFrame(LMVideoFrame lmVideoFrame) {
        GameVideoFrame gameVideoFrame = new GameVideoFrame();
        gameVideoFrame.width = lmVideoFrame.getWidth();
        gameVideoFrame.height = lmVideoFrame.getHeight();
        if (lmVideoFrame.getRotation() == LMConstants.VIDEO_ROTATION_0) {
            gameVideoFrame.rotation = 0;
        } else if (lmVideoFrame.getRotation() == LMConstants.VIDEO_ROTATION_90) {
            gameVideoFrame.rotation = 90;
        } else if (lmVideoFrame.getRotation() == LMConstants.VIDEO_ROTATION_180) {
            gameVideoFrame.rotation = 180;
        } else if (lmVideoFrame.getRotation() == LMConstants.VIDEO_ROTATION_270) {
            gameVideoFrame.rotation = 270;
        } else {
            gameVideoFrame.rotation = 0;
        }

        gameVideoFrame.extentData = lmVideoFrame.getExternalDataInfo();

        switch (lmVideoFrame.getPixelFormat()) {
            case LMConstants.VIDEO_PIXEL_FORMAT_I420:
                gameVideoFrame.format = GameVideoFrame.PixelFormat.I420;
                break;
            case LMConstants.VIDEO_PIXEL_FORMAT_NV12:
                gameVideoFrame.format = GameVideoFrame.PixelFormat.NV12;
                break;
            case LMConstants.VIDEO_PIXEL_FORMAT_NV21:
                gameVideoFrame.format = GameVideoFrame.PixelFormat.NV21;
                break;
            case LMConstants.VIDEO_PIXEL_FORMAT_RGBA:
                gameVideoFrame.format = GameVideoFrame.PixelFormat.RGBA;
                break;
            default:
                gameVideoFrame.format = GameVideoFrame.PixelFormat.I420;
                break;
        }

        // Arrays are sized by the engine's plane count; a count of zero leaves them empty.
        gameVideoFrame.planes = lmVideoFrame.getNumberOfPlanes();
        gameVideoFrame.dataOfPlanes = new ByteBuffer[gameVideoFrame.planes];
        gameVideoFrame.strideOfPlanes = new int[gameVideoFrame.planes];

        for (int i = 0; i < gameVideoFrame.planes; i++) {
            gameVideoFrame.dataOfPlanes[i] = lmVideoFrame.getPlaneData(i);
            gameVideoFrame.strideOfPlanes[i] = lmVideoFrame.getPlaneLineSize(i);
        }

        return gameVideoFrame;
    }

    @Override
    public boolean pushAudioFrame(GameAudioFrame audioFrame) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "pushAudioFrame call failed, llama engine is null ");
            return false;
        }

        // Stamps the frame with wall-clock time at push rather than any time from the frame. The
        // audio format is whatever joinRoom configured on the encoder.
        return mLlamaEngine.pushExternalAudioFrame(audioFrame.buffer, System.currentTimeMillis()) == 0;
    }

    @Override
    public long sendMessage(String key, String value, long timestamp) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "sendMessage call failed, llama engine is null ");
            return -1;
        }

        // Pairs the current room with the key argument; if joinRoom never ran, the room part is
        // null.
        LMRemoteStreamKey remote_stream_key = new LMRemoteStreamKey(mRoomID, key);
        // When the business config supports protobuf, the JSON value is converted to bytes, and a
        // failed conversion is logged without sending. After the engine check, every branch
        // returns 0 regardless of the engine's send result.
        if (mStreamingConfig != null && mStreamingConfig.getBizConfig().mIsSupportPb) {
            byte[] pbArray = MessageData.fromJson(value);
            if (pbArray != null) {
                mLlamaEngine.sendUserBinaryMessage(remote_stream_key, pbArray, LMConstants.MESSAGE_MODE_RELIABLE_ORDERED);
            } else {
                printLog(LOG_ERROR, "fromJson failed.");
            }
        } else {
            // Text path: the value goes out as a reliable, ordered string message.
            mLlamaEngine.sendUserMessage(remote_stream_key, value, LMConstants.MESSAGE_MODE_RELIABLE_ORDERED);
        }
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "muteLocalVideoStream call failed, llama engine is null ");
            return -1;
        }

        // Muting maps to unpublishing only the video stream, and unmuting publishes it again;
        // audio is untouched.
        if (mute) {
            mLlamaEngine.unpublishStream(LMConstants.MEDIA_STREAM_TYPE_VIDEO);
        } else {
            mLlamaEngine.publishStream(LMConstants.MEDIA_STREAM_TYPE_VIDEO);
        }

        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "muteLocalAudioStream call failed, llama engine is null ");
            return -1;
        }
        if (mute) {
            // Same mapping as video mute, applied only to the audio stream.
            mLlamaEngine.unpublishStream(LMConstants.MEDIA_STREAM_TYPE_AUDIO);
        } else {
            mLlamaEngine.publishStream(LMConstants.MEDIA_STREAM_TYPE_AUDIO);
        }

        return 0;
    }

    @Override
    public int muteRemoteVideoStream(boolean mute) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "muteRemoteVideoStream call failed, llama engine is null ");
            return -1;
        }

        // Remote muting is not acted on: the call logs and still reports 0.
        printLog(LOG_ERROR, "muteRemoteVideoStream no support");
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(boolean mute) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "muteRemoteAudioStream call failed, llama engine is null ");
            return -1;
        }

        printLog(LOG_ERROR, "muteRemoteAudioStream no support");
        return 0;
    }

    @Override
    public int setVideoEncodeConfigure(List<CaptureConfigure.VideoStreamDescription> configList) {
        CaptureConfigure hostCaptureConfigure = new CaptureConfigure();

        printLog(LOG_INFO, "setVideoEncodeConfigure " + configList.get(0));

        hostCaptureConfigure.videoStreamDescriptions.add(configList.get(0));

        mVideoEncodeInfo = configList.get(0);

        // Live changes happen only with an engine and after a successful join.
        if (mLlamaEngine != null && mRoomJoined) {
            LMVideoEncoderConfig videoEncoderConfig = new LMVideoEncoderConfig(mVideoEncodeInfo.width, mVideoEncodeInfo.height, mVideoEncodeInfo.frameRate,
                    mVideoEncodeInfo.maxKbps, mVideoEncodeInfo.minKbps, mVideoConfig.mCodecMode, mVideoConfig.mCodecId, mVideoConfig.mMaxQp, mVideoConfig.mMinQp);

            int ret = mLlamaEngine.setVideoEncoderConfig(videoEncoderConfig);

            // Failure returns -1, but mVideoEncodeInfo already holds the new description.
            if (ret < 0) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int renewToken(String token) {
        // Token renewal is not forwarded to the engine: the call logs and returns 0.
        printLog(LOG_ERROR, "renewToken no support");
        return 0;
    }

    @Override
    public void setMinRenderFps(int fps) {
        // do nothing
    }

    @Override
    public void changeRotation(int rotation) {
        // do nothing
    }

    /**
     * Levels compared in printLog; any value other than info or debug logs as an error.
     */
    private int LOG_INFO = 0;
    private int LOG_DEBUG = 1;
    private int LOG_ERROR =2;

    private void printLog(int level, String log_msg) {
        // Every line carries the current room id, which prints as "null" before joinRoom.
        String logStr = "[room:" + mRoomID + "] " + log_msg;

        if (level == LOG_INFO) {
            ALogUtil.i(TAG, logStr);
        } else if (level == LOG_DEBUG) {
            ALogUtil.d(TAG, logStr);
        } else {
            ALogUtil.e(TAG, logStr);
        }
    }

    /**
     * One listener instance is created with this object and passed to createEngine. As an inner
     * class, it reads and writes the outer fields directly.
     */
    private LlamaEngineListener mLlamaEngineListener = new LlamaEngineListener();

    /**
     * Translates engine callbacks into IStreamNodeEventHandler calls; callbacks with empty bodies
     * drop their events. Only the two message callbacks check mCallbackHandler for null; the rest
     * rely on init having set it.
     */
    class LlamaEngineListener implements ILMEngineEventHandler {
        public static final String EVENT_Llama_COMMON = "llama_server";

        @Override
        public void onConnectionStateChanged(LMRemoteStreamKey lmRemoteStreamKey, int state, int reason) {
            printLog(LOG_INFO, "onConnectionStateChanged state:" + state + " reason:" + reason);
        }

        @Override
        public void onNetworkTypeChanged(int type) {
            printLog(LOG_INFO, "onNetworkTypeChanged type:" + type);
        }

        @Override
        public void onError(String room_id, int error_type, int error_code) {
            // Only the error code reaches the host handler; the room and error type appear only in
            // the log.
            printLog(LOG_ERROR, "error " + error_type + " " + error_code + " roomid:" + room_id);
            mCallbackHandler.onError(error_code);
        }

        @Override
        public void onRoomStateChanged(LMLocalStreamKey stream_key, int state, String extra_info) {
            // Both values stay 0 when extra_info is empty, a key is missing or null, or parsing
            // fails. For example, {"elapsed":120,"join_type":1} gives elapsed 120 and joinType 1,
            // while {"elapsed":null} leaves elapsed 0.
            int joinType = 0;
            int elapsed = 0;
            if (!TextUtils.isEmpty(extra_info)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra_info);
                    if (jsonObject.has("elapsed") && !jsonObject.isNull("elapsed")) {
                        elapsed = jsonObject.getInt("elapsed");
                    }
                    if (jsonObject.has("join_type") && !jsonObject.isNull("join_type")) {
                        joinType = jsonObject.getInt("join_type");
                    }
                } catch (JSONException e) {
                    // Values parsed before a failure are kept: a non-numeric join_type throws
                    // after elapsed has already been read.
                    e.printStackTrace();
                }
            }
            printLog(LOG_INFO, "onJoinRoomResult: " + state + " joinType: " + joinType + " elapsed: " + elapsed + " extraInfo: " + extra_info);
            // Forwards the room and user from the local stream key, together with the state and
            // the parsed values.
            mCallbackHandler.onJoinRoomResult(stream_key.roomId, stream_key.userId, state, joinType, elapsed);
        }

        @Override
        public void onUserJoined(LMRemoteStreamKey stream_key, int elapsed) {
            printLog(LOG_INFO, "onUserJoined uid = " + stream_key.userId + " roomid:" + stream_key.roomId);

            mCallbackHandler.onUserJoined(stream_key.userId, elapsed);
            // Overwritten on every join, so later publish and frame-sent notifications use the
            // most recent joiner.
            mUid = stream_key.userId;
        }

        @Override
        public void onUserLeave(LMRemoteStreamKey stream_key, int reason) {
            printLog(LOG_INFO, "onUserOffline uid = " + stream_key.userId + " reason = " + reason);

            mCallbackHandler.onUserLeave(stream_key.userId, reason);
        }

        @Override
        public void onUserPublishStream(LMRemoteStreamKey stream_key, int mediaStreamType) {

            printLog(LOG_INFO, "onPublishStream, type : " + mediaStreamType);

            GameMediaStreamType streamType;

            // Any type other than video or audio is reported as both.
            if (mediaStreamType == LMConstants.MEDIA_STREAM_TYPE_VIDEO) {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_VIDEO;
            } else if (mediaStreamType == LMConstants.MEDIA_STREAM_TYPE_AUDIO) {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_AUDIO;
            } else {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_BOTH;
            }

            // reports the uid of the last joined user
            mCallbackHandler.onUserPublishStream(mUid, streamType);
        }

        @Override
        public void onUserUnPublishStream(LMRemoteStreamKey stream_key, int mediaStreamType, int reason) {
            printLog(LOG_INFO, "onUserUnPublishStream  " + stream_key.userId + " type:" +  mediaStreamType + " reason:" + reason);

            GameMediaStreamType streamType;

            if (mediaStreamType == LMConstants.MEDIA_STREAM_TYPE_VIDEO) {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_VIDEO;
            } else if (mediaStreamType == LMConstants.MEDIA_STREAM_TYPE_AUDIO) {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_AUDIO;
            } else {
                streamType = GameMediaStreamType.GAME_MEDIA_STREAM_TYPE_BOTH;
            }

            // Unlike the publish callback, this uses the stream key's own user id.
            mCallbackHandler.onUserUnPublishStream(stream_key.userId, streamType, reason);
        }

        @Override
        public void onStreamSubscribed(LMRemoteStreamKey lmRemoteStreamKey, int subscribeState, LMSubscribeConfig lmSubscribeConfig) {

        }

        @Override
        public void onVideoFramePlayStateChanged(LMRemoteStreamKey lmRemoteStreamKey, String metaData, int firstFramePlayState) {

        }

        @Override
        public void onFirstRemoteVideoFrameDecoded(LMRemoteStreamKey stream_key, LMVideoFrameInfo info) {
            printLog(LOG_INFO, "onFirstRemoteVideoFrameDecoded  " + stream_key.userId+","+info);
            // Built from the key's room and user only; the decoded-frame info is just logged.
            GameStreamInfo streamInfo = new GameStreamInfo(stream_key.roomId, stream_key.userId,0);
            mCallbackHandler.onFirstRemoteVideoFrameDecoded(streamInfo);
        }

        @Override
        public void onFirstRemoteVideoFrameRendered(LMRemoteStreamKey lmRemoteStreamKey, LMVideoFrameInfo lmVideoFrameInfo) {

        }

        @Override
        public void onRemoteVideoSizeChanged(LMRemoteStreamKey lmRemoteStreamKey, LMVideoFrameInfo lmVideoFrameInfo) {

        }

        @Override
        public void onFirstRemoteAudioFrame(LMRemoteStreamKey stream_key, LMAudioFrameInfo info) {
            printLog(LOG_INFO, "onFirstRemoteAudioFrame stream_key room_id:" + stream_key.roomId + ", user_id: " + stream_key.userId + ", info sampleRate: " + info.sampleRate + ", channels: " + info.channels + ", bitsPerSample: " + info.bitsPerSample + ", frameBytes: " + info.frameBytes + ", frameDurationMs: " + info.frameDurationMs);

            // Each first-remote-audio event replaces the stored format, which the registered audio
            // observer reads per frame.
            mAudioInfo = info;
        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) {

        }

        @Override
        public void onFirstLocalVideoFrameCaptured(LMVideoFrameInfo lmVideoFrameInfo) {

        }

        @Override
        public void onVideoFrameSendStateChanged(int state) {
            printLog(LOG_INFO, "[roomid:" + mRoomID + "]onVideoFrameSendStateChanged state " + state);
            // Only the sent state is forwarded, with the last joined user id, which is null if no
            // user joined.
            if (state == LMConstants.FIRST_FRAME_SEND_STATE_SENT) {
                mCallbackHandler.onFirstVideoFrameSend(mUid);
            }
        }

        @Override
        public void onAudioRouteChanged(int route) {

        }

        @Override
        public void onLocalAudioPropertiesReport(LMLocalAudioPropertiesInfo[] lmLocalAudioPropertiesInfos) {

        }

        @Override
        public void onLocalAudioStateChanged(int state, int error) {

        }

        @Override
        public void onFirstLocalAudioFrameCaptured(LMAudioFrameInfo lmAudioFrameInfo) {

        }

        @Override
        public void onUserMessageReceived(LMRemoteStreamKey stream_key, String message) {

            // Messages are dropped silently when no handler is set.
            if (mCallbackHandler != null) {
                mCallbackHandler.onUserMessageReceived(stream_key.userId, message);
            }
        }

        @Override
        public void onUserBinaryMessageReceived(LMRemoteStreamKey stream_key, byte[] message) {
            if (mCallbackHandler != null) {
                // wrap shares the received array, with position 0 and limit equal to its length.
                ByteBuffer buffer = ByteBuffer.wrap(message);
                mCallbackHandler.onUserBinaryMessageReceived(stream_key.userId, buffer);
            }
        }



        @Override
        public void onSEIMessageReceived(LMRemoteStreamKey lmRemoteStreamKey, byte[] bytes) {

        }

        @Override
        public void onRemoteStreamStats(LMRemoteStreamKey lmRemoteStreamKey, RemoteStreamStats remoteStreamStats) {

        }

        @Override
        public void onLocalStreamStats(LocalStreamStats local_stream_stats) {
            // Null stats are ignored, and nothing is forwarded.
            if (null == local_stream_stats) {
                return;
            }
            // Any exception while building the report, such as null audio or video stats, is
            // logged, and no report is forwarded.
            try {
                JSONObject onStreamInfo = new JSONObject();

                LocalAudioStats local_audio_stats = local_stream_stats.audioStats;
                LocalVideoStats local_video_stats = local_stream_stats.videoStats;

                //onStreamInfo.audioStats
                JSONObject audioStats = new JSONObject();
                audioStats.put("audioLossRate", local_audio_stats.audioLossRate);
                audioStats.put("sendKBitrate", local_audio_stats.sendKBitrate);
                audioStats.put("recordSampleRate", local_audio_stats.recordSampleRate);
                audioStats.put("statsInterval", local_audio_stats.statsInterval);
                audioStats.put("rtt", local_audio_stats.rtt);
                audioStats.put("numChannels", local_audio_stats.numChannels);
                audioStats.put("sentSampleRate", local_audio_stats.sentSampleRate);
                onStreamInfo.put("audioStats", audioStats);

                //onStreamInfo.videoStats
                JSONObject videoStats = new JSONObject();
                videoStats.put("sentKBitrate", local_video_stats.sentKBitrate);
                videoStats.put("inputFrameRate", local_video_stats.inputFrameRate);
                videoStats.put("sentFrameRate", local_video_stats.sentFrameRate);
                videoStats.put("encoderOutputFrameRate", local_video_stats.encoderOutputFrameRate);

                // Target bitrate and frame rate are always reported as 0.
                videoStats.put("targetKBitrate", 0);
                videoStats.put("targetFrameRate", 0);

                videoStats.put("statsInterval", local_video_stats.statsInterval);
                videoStats.put("videoLossRate", local_video_stats.videoLossRate);
                videoStats.put("rtt", local_video_stats.rtt);
                videoStats.put("encodedBitrate", local_video_stats.encodedBitrate);
                videoStats.put("encodedFrameWidth", local_video_stats.encodedFrameWidth);
                videoStats.put("encodedFrameHeight", local_video_stats.encodedFrameHeight);
                videoStats.put("encodedFrameCount", local_video_stats.encodedFrameCount);
                videoStats.put("codecType", local_video_stats.codecType);
                videoStats.put("isPSNROn", local_video_stats.isPSNROn);
                onStreamInfo.put("videoStats", videoStats);

                // Resulting shape: {"onLocalStreamStats":{"audioStats":{...},"videoStats":{...}}}.
                JSONObject params = new JSONObject();
                params.put("onLocalStreamStats", onStreamInfo);
                mCallbackHandler.onStreamInfo(params);
            } catch (Exception e) {
                printLog(LOG_ERROR, e.toString());
            }
        }

        @Override
        public void onRoomStats(LMRoomStats lmRoomStats) {

        }

        @Override
        public void onLogReport(String logType, String logData) {
            try {
                // The log type is not forwarded; the data goes out under a fixed event name.
                mCallbackHandler.onEvent("onLogReport", logData);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLeaveRoom(LMRoomStats lmRoomStats) {

        }

    }

    @Override
    public void setRuntimeParameters(JSONObject parameter) {

    }

    @Override
    public long sendBinaryMessage(String key, byte[] value) {
        if (mLlamaEngine == null) {
            printLog(LOG_ERROR, "sendBinaryMessage call failed, llama engine is null ");
            return -1;
        }
        // Same key pairing as sendMessage, but this returns the engine's send result.
        LMRemoteStreamKey remote_stream_key = new LMRemoteStreamKey(mRoomID, key);
        return mLlamaEngine.sendUserBinaryMessage(remote_stream_key, value, LMConstants.MESSAGE_MODE_RELIABLE_ORDERED);
    }

    @Override
    public void setSeiInfo(String seiInfo) {

    }

    @Override
    public void setRTCAudioEventListener(RTCAudioEventListener rtcAudioEventListener, GameAudioChannel gameAudioChannel, GameAudioSampleRate gameAudioSampleRate) {

    }

    @Override
    public void setRTCVideoEventListener(RTCVideoEventListener rtcVideoEventListener) {

    }

    @Override
    public void publish(boolean switchOn) {
        if (switchOn) {
            mLlamaEngine.publishStream(LMConstants.MEDIA_STREAM_TYPE_BOTH);
        } else {
            mLlamaEngine.unpublishStream(LMConstants.MEDIA_STREAM_TYPE_BOTH);
        }
    }

    @Override
    public void enableAutoSubscribe(boolean autoSub) {

    }

    @Override
    public long callFun(String funcName, Object[] params) {
        if ("setupRemoteVideoSink".equals(funcName)) {
            //============setupRemoteVideoSink==========================
            printLog(LOG_INFO, "callFun:" + funcName);
            // Parameter order is stream info, sink, then pixel format; the info and format are
            // only logged.
            GameStreamInfo info = (GameStreamInfo) params[0];
            GameVideoSink videoSink = (GameVideoSink) params[1];
            int format = (int) params[2];
            printLog(LOG_INFO, "callFun:" + funcName + " streamInfo:" + info + " pixelFormat:" + format + " videoSink:" + videoSink);


            // A null sink registers a null video observer.
            if (videoSink == null) {
                mLlamaEngine.registerVideoFrameObserver(null);
            } else {
                // Local frames are ignored. Remote frames are converted and handed to the sink
                // captured here.
                mLlamaEngine.registerVideoFrameObserver(new ILMVideoFrameObserver() {
                    @Override
                    public void onLocalVideoFrame(LMVideoFrame lmVideoFrame) {

                    }

                    @Override
                    public void onRemoteVideoFrame(LMRemoteStreamKey remote_stream_key, LMVideoFrame video_frame) {
                        try {
                            // Logs every remote frame at info level.
                            ALogUtil.i(TAG, "onRemoteVideoFrame : " + remote_stream_key + " width:" + video_frame.getWidth() + " height:" + video_frame.getHeight());

                            if (videoSink != null) {
                                videoSink.onFrame(getGameVideoFrame(video_frame));
                            }
                        } catch (Exception e) {
                            // Conversion or sink exceptions are caught and logged here instead of
                            // reaching the engine's callback.
                            e.printStackTrace();
                            printLog(LOG_INFO, "callFun:" + funcName + " OnRemoteVideoFrame:" + remote_stream_key + " exp:" + e.toString());
                        }
                    }


                });
            }
        } else if ("setupAudioSink".equals(funcName)) {
            //============setupAudioSink==========================
            GameAudioSink audioSink = (GameAudioSink) params[0];
            // Parameter order is sink, channel, then sample rate.
            GameAudioChannel channel = (GameAudioChannel) params[1];
            GameAudioSampleRate sampleRate = (GameAudioSampleRate) params[2];

            printLog(LOG_INFO, "callFun:" + funcName + " channel:" + channel + " sampleRate:" + sampleRate);

            // Returns 0 without registering anything when there is no engine.
            if (mLlamaEngine == null) {
                return 0;
            }

            if (audioSink == null) {
                mLlamaEngine.registerAudioFrameObserver(null);
            } else {

                int llama_sample_rate = LMConstants.AUDIO_SAMPLE_RATE_48KHZ;
                int llama_channel = 0;

                // Anything other than mono, including null, selects stereo.
                if (channel == GameAudioChannel.AUDIO_CHANNEL_MONO) {
                    llama_channel = LMConstants.AUDIO_CHANNELS_MONO;
                } else  {
                    llama_channel = LMConstants.AUDIO_CHANNELS_STEREO;
                }

                // Unmatched rates keep the 48 kHz default.
                if (sampleRate == GameAudioSampleRate.AUDIO_SAMPLE_RATE_8000) {
                    llama_sample_rate = LMConstants.AUDIO_SAMPLE_RATE_8KHZ;
                } else if (sampleRate == GameAudioSampleRate.AUDIO_SAMPLE_RATE_16000) {
                    llama_sample_rate = LMConstants.AUDIO_SAMPLE_RATE_16KHZ;
                } else if (sampleRate == GameAudioSampleRate.AUDIO_SAMPLE_RATE_48000) {
                    llama_sample_rate = LMConstants.AUDIO_SAMPLE_RATE_48KHZ;
                }

                LMAudioDecoderConfig audioDecoderConfig = new LMAudioDecoderConfig(llama_sample_rate, llama_channel);
                // The decoder config from the requested format is applied before the observer is
                // registered.
                mLlamaEngine.setAudioDecoderConfig(audioDecoderConfig);

                mLlamaEngine.registerAudioFrameObserver(new ILMAudioFrameObserver() {
                    @Override
                    public void onRemoteAudioFrame(LMRemoteStreamKey remote_stream_key, LMAudioFrame lmAudioFrame) {
                        GameAudioSampleRate sampleRate;
                        GameAudioChannel channel = GameAudioChannel.AUDIO_CHANNEL_STEREO;

                        // The output format comes from mAudioInfo, not from the requested decoder
                        // config. Only 48 kHz and 8 kHz are accepted; any other rate, including 16
                        // kHz, is logged and the frame is dropped.
                        if (mAudioInfo.sampleRate == LMConstants.AUDIO_SAMPLE_RATE_48KHZ) {
                            sampleRate = GameAudioSampleRate.AUDIO_SAMPLE_RATE_48000;
                        } else if (mAudioInfo.sampleRate == LMConstants.AUDIO_SAMPLE_RATE_8KHZ) {
                            sampleRate = GameAudioSampleRate.AUDIO_SAMPLE_RATE_8000;
                        } else {
                            printLog(LOG_ERROR, "mAudioInfo.sampleRate error sampleRate: " + mAudioInfo.sampleRate);
                            return;
                        }

                        // An unrecognised channel value keeps the stereo default.
                        if (mAudioInfo.channels == LMConstants.AUDIO_CHANNELS_MONO) {
                            channel = GameAudioChannel.AUDIO_CHANNEL_MONO;
                        } else if (mAudioInfo.channels == LMConstants.AUDIO_CHANNELS_STEREO) {
                            channel = GameAudioChannel.AUDIO_CHANNEL_STEREO;
                        }

                        GameAudioFrame audioFrame = new GameAudioFrame(lmAudioFrame.getData(), 0, sampleRate, channel);
                        // The buffer type is marked SHORT before the frame goes to the sink.
                        audioFrame.type = GameAudioFrame.bufferType.SHORT;

                        audioSink.onAudioFrame(audioFrame);
                    }

                    @Override
                    public void onRecordAudioFrame(LMAudioFrame lmAudioFrame) {
                        // Recorded frames are only logged and never reach the sink.
                        ALogUtil.i(TAG, "onRemoteAudioFrame frame:" + lmAudioFrame);
                    }
                });
            }
        } else {
            // Names other than the two handled above return -1 without touching the engine.
            return -1;
        }

        return 0;
    }
}
