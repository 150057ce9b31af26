/*
 * Drives the llama streaming engine from both ends inside Robolectric: the stream manager's
 * IStreamingEngine, created fresh for each test through EngineFactory, and a second LMEngine
 * joined as user player in the same room before each test. Both sides report through recorder
 * proxies into mManager and mPlayer, and seen() flattens those calls into strings the asserts
 * compare. init() initialises the stream manager and fetches an LMEngineImpl that the tests read
 * for the server, encoder and decoder settings it applied; join() adds an encode description and
 * joins as pod.
 */
package com.android.streamengine.sllama;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.streamingengine.AudioFrameCapture.GameAudioChannel;
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame;
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate;
import com.android.streamingengine.Bytedance.GameAudioSink;
import com.android.streamingengine.Bytedance.GameVideoFrame;
import com.android.streamingengine.Bytedance.GameVideoSink;
import com.android.streamingengine.CaptureConfigure;
import com.android.streamingengine.GameStreamInfo;
import com.android.streamingengine.StreamManager.EngineFactory;
import com.android.streamingengine.StreamManager.IStreamNodeEventHandler;
import com.android.streamingengine.StreamManager.IStreamingEngine;
import com.android.streamingengine.StreamManager.StreamingConfig;
import com.bytedance.cloudgame.sllamaengine.engine.ILMAudioFrameObserver;
import com.bytedance.cloudgame.sllamaengine.engine.ILMEngineEventHandler;
import com.bytedance.cloudgame.sllamaengine.engine.ILMVideoFrameObserver;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioEncoderConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioFrame;
import com.bytedance.cloudgame.sllamaengine.engine.LMAudioFrameInfo;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngine;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngineConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngineImpl;
import com.bytedance.cloudgame.sllamaengine.engine.LMLocalStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRemoteStreamKey;
import com.bytedance.cloudgame.sllamaengine.engine.LMRoomConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMServerConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoEncoderConfig;
import com.bytedance.cloudgame.sllamaengine.engine.LMVideoFrame;
import com.bytedance.cloudgame.sllamaengine.engine.LocalAudioStats;
import com.bytedance.cloudgame.sllamaengine.engine.LocalStreamStats;
import com.bytedance.cloudgame.sllamaengine.engine.LocalVideoStats;
import com.google.protobuf.Struct;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stream manager through EngineFactory; the player as a second engine in the same room. */
@RunWith(RobolectricTestRunner.class)
public class LlamaEngineImplTest {
    private static final String ROOM = "room-1";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final StreamingConfig mConfig = new StreamingConfig();
    /**
     * Passed to init as its parameter map; the qp tests put min_qp and max_qp here before joining.
     */
    private final Map<String, Object> mParams = new HashMap<>();
    /**
     * Stream manager callbacks, one entry per call as {method name, args...}.
     */
    private final List<Object[]> mManager = new ArrayList<>();
    /**
     * The player's event handler and its video and audio observers all log into this one list, in
     * the order calls arrive.
     */
    private final List<Object[]> mPlayer = new ArrayList<>();
    private IStreamingEngine mEngine;
    private LMEngine mPlayerEngine;

    @Before
    public void setUp() {
        // The player joins before the pod, so the pod's join reports the player as already
        // present.
        mPlayerEngine = LMEngine.newEngine(mContext, new LMEngineConfig("", 0, 2), recorder(ILMEngineEventHandler.class, mPlayer), null);
        mPlayerEngine.registerVideoFrameObserver(recorder(ILMVideoFrameObserver.class, mPlayer));
        mPlayerEngine.registerAudioFrameObserver(recorder(ILMAudioFrameObserver.class, mPlayer));
        mPlayerEngine.joinRoom(new LMLocalStreamKey(ROOM, "player"), new LMRoomConfig(true, true, true), null);
        // Clearing drops the player's own join events, so tests see only what follows.
        mPlayer.clear();
        // Created but not initialised; each test calls init() or join() itself.
        mEngine = EngineFactory.createEngine(EngineFactory.EngineType.LLAMA);
    }

    @After
    public void tearDown() {
        // Release order: the stream manager's engine goes first, then the player engine is
        // destroyed.
        mEngine.unint();
        mPlayerEngine.destroy();
    }

    @Test
    public void initThroughFactoryConfiguresEngineAndUnintDestroysIt() {
        // The factory reports the same version string as LMEngine itself.
        assertEquals(LMEngine.getSDKVersion(), EngineFactory.getLlamaVersion());
        mConfig.mIsBoeEnv = true;
        mConfig.mMediaProvider = "x-llama-webrtc";
        mParams.put("min_qp", 20);
        mParams.put("max_qp", 50);
        LMEngineImpl host = join();
        // The BOE flag reaches the host engine as a runtime parameter string.
        assertEquals("{\"enable_boe\": \"true\"}", host.getRuntimeParameters());
        // Array order follows ints(): size, rate, bitrates, codec mode, codec id, max qp, min qp;
        // with this media provider the codec id is 1, while the next test, with none set, gets 2.
        assertArrayEquals(new int[]{720, 1280, 30, 8000, 2000, 2, 1, 50, 20}, ints(host.getVideoEncoderConfig()));

        mPlayer.clear();
        // unint makes the pod leave the room, which the player sees; afterwards every entry point
        // below is refused with -1 or false.
        assertEquals(0, mEngine.unint());
        assertEquals(List.of("onUserLeave pod 0"), seen(mPlayer));
        assertEquals(-1, mEngine.joinRoom(ROOM, "token", "pod", true, false));
        assertFalse(mEngine.pushVideoFrame(frame(1, 4, 2, 12)));
        assertFalse(mEngine.pushAudioFrame(new GameAudioFrame(new byte[2], 0, null, null)));
        assertEquals(-1, mEngine.sendMessage("player", "hi", 0));
        assertEquals(-1, mEngine.muteLocalAudioStream(true));
    }

    @Test
    public void joinRoomJoinsPublishesAndConfiguresAndLeaveRoomLeaves() {
        // Only the llama member of the label is kept for the server's AB config; the rtc member
        // does not appear there.
        mConfig.mRtcAbLabel = "{\"llama\":{\"fec\":1},\"rtc\":{}}";
        mConfig.mInnerLlamaPort = 100;
        mConfig.mInnerLlamaPortMax = 200;
        mConfig.getBizConfig().mGameId = 77;
        LMEngineImpl host = join();
        LMServerConfig server = host.getServerConfig();
        assertEquals("llama", server.mRooms[0].mProvider);
        assertEquals("{\"fec\":1}", server.mAbConfig);
        assertEquals("token", server.mToken);
        assertEquals("app-1", server.mAppId);
        // The numeric game id is passed on as text.
        assertEquals("77", server.mGameId);
        assertArrayEquals(new int[]{100, 200}, server.mInnerPorts);
        LMAudioEncoderConfig audio = host.getAudioEncoderConfig();
        assertArrayEquals(new int[]{4, 1, 2, 1, 2}, new int[]{audio.mSampleRateHz, audio.mSampleFormat, audio.mChannels, audio.mDurationMs, audio.mCodecId});
        // Without min_qp or max_qp in the parameters the qp pair falls back to 18 and 36.
        assertArrayEquals(new int[]{720, 1280, 30, 8000, 2000, 2, 2, 36, 18}, ints(host.getVideoEncoderConfig()));
        // The join result comes first, then the player already in the room is reported as joined.
        assertEquals(List.of("onJoinRoomResult room-1 pod 0 0 0", "onUserJoined player 0"), seen(mManager));
        // The pod publishes stream types 1 and 2, the same types that muteLocalVideoStream and
        // muteLocalAudioStream toggle in a later test.
        assertEquals(List.of("onUserJoined pod 0", "onUserPublishStream pod 1", "onUserPublishStream pod 2"), seen(mPlayer));

        mPlayer.clear();
        // Leaving produces the same onUserLeave on the player side as unint does.
        assertEquals(0, mEngine.leaveRoom());
        assertEquals(List.of("onUserLeave pod 0"), seen(mPlayer));
    }

    @Test
    public void encodeConfigureAfterJoinChangesSizeRateAndBitrateLive() {
        mConfig.mMediaProvider = "llama-webrtc";
        mParams.put("min_qp", 20);
        mParams.put("max_qp", 40);
        LMEngineImpl host = join();
        // Reconfiguring after the join replaces size, rate and bitrates in place, while the codec
        // id and qp pair set at join stay.
        assertEquals(0, mEngine.setVideoEncodeConfigure(desc(1080, 1920, 60, 12000, 3000)));
        assertArrayEquals(new int[]{1080, 1920, 60, 12000, 3000, 2, 1, 40, 20}, ints(host.getVideoEncoderConfig()));
    }

    @Test
    public void pushedFramesReachThePlayerWithPlanesCapInfoAndRotation() {
        // frame() fills the buffer with 0, 1, 2 and so on, so plane contents show where each plane
        // begins.
        join();
        GameVideoFrame i420 = frame(1, 4, 2, 12);
        i420.rotation = 270;
        // Capture time in nanoseconds; the player sees it in microseconds, 5000000 / 1000 = 5000.
        i420.mPodCapFrameNano = 5_000_000;
        assertTrue(mEngine.pushVideoFrame(i420));
        LMVideoFrame got = (LMVideoFrame) last(mPlayer, "onRemoteVideoFrame")[2];
        // I420 4x2 arrives as three planes with strides 4, 2, 2 and sizes 8, 2, 2; U begins at
        // byte 8 and V at byte 10, and rotation 270 arrives as code 4.
        assertArrayEquals(new int[]{1, 3, 4, 2, 2, 8, 2, 2, 8, 10}, new int[]{got.getPixelFormat(), got.getNumberOfPlanes(),
                got.getPlaneStride(0), got.getPlaneStride(1), got.getPlaneStride(2), got.getPlaneData(0).remaining(),
                got.getPlaneData(1).remaining(), got.getPlaneData(2).remaining(), got.getPlaneData(1).get(0), got.getPlaneData(2).get(0)});
        assertEquals(4, got.getRotation());
        assertEquals(5000, got.getCapInfo().mPodCapFrameUs);
        assertEquals(0, got.getCapInfo().mPodCapFrameIndex);

        GameVideoFrame nv12 = frame(2, 4, 2, 12);
        nv12.rotation = 90;
        assertTrue(mEngine.pushVideoFrame(nv12));
        got = (LMVideoFrame) last(mPlayer, "onRemoteVideoFrame")[2];
        // Two planes for this format, the interleaved chroma plane holding 4 bytes; the capture
        // index rises to 1 and rotation 90 arrives as code 2.
        assertArrayEquals(new int[]{2, 2, 4, 4, 4, 1, 2}, new int[]{got.getPixelFormat(), got.getNumberOfPlanes(), got.getPlaneStride(0),
                got.getPlaneStride(1), got.getPlaneData(1).remaining(), (int) got.getCapInfo().mPodCapFrameIndex, got.getRotation()});

        // Format 11 carries a texture id and transform instead of pixels, so its buffer is empty.
        GameVideoFrame texture = frame(11, 4, 2, 0);
        texture.textureId = 7;
        texture.transform = new float[16];
        texture.transform[0] = 2f;
        assertTrue(mEngine.pushVideoFrame(texture));
        got = (LMVideoFrame) last(mPlayer, "onRemoteVideoFrame")[2];
        // The texture frame arrives as pixel format 9 with buffer type 3, keeping texture id 7,
        // and the capture index rises to 2.
        assertArrayEquals(new int[]{9, 3, 7, 2}, new int[]{got.getPixelFormat(), got.getBufferType(), got.getTextureID(), (int) got.getCapInfo().mPodCapFrameIndex});
        assertEquals(2f, got.getTextureMatrix()[0], 0f);
        // After three pushes the stream manager has had exactly one first-frame-sent event.
        assertEquals(1, mManager.stream().filter(call -> call[0].equals("onFirstVideoFrameSend")).count());
    }

    @Test
    public void pushedAudioReachesThePlayersAudioObserver() {
        join();
        byte[] pcm = {1, 2, 3, 4};
        assertTrue(mEngine.pushAudioFrame(new GameAudioFrame(pcm, 0, GameAudioSampleRate.AUDIO_SAMPLE_RATE_48000, GameAudioChannel.AUDIO_CHANNEL_STEREO)));
        // PCM bytes reach the player's audio observer unchanged.
        assertArrayEquals(pcm, ((LMAudioFrame) last(mPlayer, "onRemoteAudioFrame")[2]).getData());
    }

    @Test
    public void messagesGoBothWaysAsTextProtobufAndBytes() throws Exception {
        join();
        mPlayer.clear();
        // The third argument of sendMessage differs from call to call but is not checked here.
        assertEquals(0, mEngine.sendMessage("player", "hello", 1));
        assertEquals(0, mEngine.sendBinaryMessage("player", new byte[]{9, 8}));
        // The flag is switched on after the join and still alters the next sends, so the engine
        // reads the shared config at send time.
        mConfig.getBizConfig().mIsSupportPb = true;
        mEngine.sendMessage("player", "{\"cmd\":\"start\"}", 2);
        // A JSON array is not an object, and the player receives nothing for it, which is why
        // three calls are expected in all.
        mEngine.sendMessage("player", "[1]", 3);
        assertEquals(List.of("onUserMessageReceived pod hello", "onUserBinaryMessageReceived pod [9, 8]"), seen(mPlayer).subList(0, 2));
        assertEquals(3, mPlayer.size());
        // Index 2 is the payload, after the method name and the stream key; it parses as a
        // protobuf Struct whose cmd field is the string start.
        byte[] pb = (byte[]) mPlayer.get(2)[2];
        assertEquals("start", Struct.parseFrom(pb).getFieldsOrThrow("cmd").getStringValue());

        mManager.clear();
        LMRemoteStreamKey pod = new LMRemoteStreamKey(ROOM, "pod");
        mPlayerEngine.sendUserMessage(pod, "hi", 0);
        mPlayerEngine.sendUserBinaryMessage(pod, new byte[]{5}, 0);
        // In the other direction the manager receives both text and binary, keyed by the sender
        // player.
        assertEquals(List.of("onUserMessageReceived player hi", "onUserBinaryMessageReceived player [5]"), seen(mManager));
    }

    @Test
    public void muteAndPublishToggleStreamsAndPlayerStreamsAreMapped() {
        join();
        mPlayer.clear();
        mEngine.muteLocalVideoStream(true);
        mEngine.muteLocalVideoStream(false);
        mEngine.muteLocalAudioStream(true);
        mEngine.muteLocalAudioStream(false);
        mEngine.publish(false);
        mEngine.publish(true);
        // Each mute of video or audio unpublishes stream type 1 or 2 with reason 0, and unmuting
        // publishes it again; publish toggles type 3.
        assertEquals(List.of("onUserUnPublishStream pod 1 0", "onUserPublishStream pod 1", "onUserUnPublishStream pod 2 0",
                "onUserPublishStream pod 2", "onUserUnPublishStream pod 3 0", "onUserPublishStream pod 3"), seen(mPlayer));

        mManager.clear();
        // The player's stream types 1, 2 and 3 reach the manager as video, audio and both
        // respectively.
        for (int type = 1; type <= 3; type++) {
            mPlayerEngine.publishStream(type);
            mPlayerEngine.unpublishStream(type);
        }
        assertEquals(List.of("onUserPublishStream player GAME_MEDIA_STREAM_TYPE_VIDEO", "onUserUnPublishStream player GAME_MEDIA_STREAM_TYPE_VIDEO 0",
                "onUserPublishStream player GAME_MEDIA_STREAM_TYPE_AUDIO", "onUserUnPublishStream player GAME_MEDIA_STREAM_TYPE_AUDIO 0",
                "onUserPublishStream player GAME_MEDIA_STREAM_TYPE_BOTH", "onUserUnPublishStream player GAME_MEDIA_STREAM_TYPE_BOTH 0"), seen(mManager));
    }

    @Test
    public void remoteSinksDeliverThePlayersFramesUntilUnregistered() throws Exception {
        LMEngineImpl host = join();
        List<GameVideoFrame> video = new ArrayList<>();
        List<GameAudioFrame> audio = new ArrayList<>();
        GameStreamInfo info = new GameStreamInfo(ROOM, "player", 0);
        // The third element is passed as 1, and this call returns 0 when the sink is registered.
        assertEquals(0, mEngine.callFun("setupRemoteVideoSink", new Object[]{info, (GameVideoSink) video::add, 1}));
        assertEquals(0, mEngine.callFun("setupAudioSink", new Object[]{(GameAudioSink) audio::add,
                GameAudioChannel.AUDIO_CHANNEL_MONO, GameAudioSampleRate.AUDIO_SAMPLE_RATE_16000}));
        // Mono at 16000 is set on the host's decoder config as rate code 2 and one channel; the
        // fields are read through reflection.
        assertArrayEquals(new int[]{2, 1}, new int[]{field(host.getAudioDecoderConfig(), "mSampleRateHz"), field(host.getAudioDecoderConfig(), "mChannels")});

        mPlayerEngine.setAudioEncoderConfig(new LMAudioEncoderConfig(1, 1, 1, 1, 1));
        mPlayerEngine.publishStream(3);
        // Pixel format 3 with rotation code 2 and stride 4, then format 5 with code 4 and stride
        // 8.
        mPlayerEngine.pushExternalVideoFrame(remoteFrame(3, 2, 4));
        mPlayerEngine.pushExternalVideoFrame(remoteFrame(5, 4, 8));
        mPlayerEngine.pushExternalAudioFrame(new byte[]{1, 2}, 0);

        GameVideoFrame nv21 = video.get(0);
        // The first frame comes out as 4x2 format 3 with two planes of stride 4, rotated 90, with
        // a Y plane of 4 * 2 = 8 bytes.
        assertArrayEquals(new int[]{4, 2, 90, 3, 2, 4, 4, 8}, new int[]{nv21.width, nv21.height, nv21.rotation, nv21.format,
                nv21.planes, nv21.strideOfPlanes[0], nv21.strideOfPlanes[1], nv21.dataOfPlanes[0].remaining()});
        // The second frame comes out rotated 270 as format 0 with a single plane.
        assertArrayEquals(new int[]{270, 0, 1}, new int[]{video.get(1).rotation, video.get(1).format, video.get(1).planes});
        assertEquals("player", ((GameStreamInfo) last(mManager, "onFirstRemoteVideoFrameDecoded")[1]).userId);
        GameAudioFrame pcm = audio.get(0);
        assertArrayEquals(new byte[]{1, 2}, pcm.buffer);
        // The delivered audio keeps the bytes and carries 8000 Hz mono in short samples, following
        // the player's encoder settings, not the 16000 the sink asked for.
        assertEquals(List.of(GameAudioSampleRate.AUDIO_SAMPLE_RATE_8000, GameAudioChannel.AUDIO_CHANNEL_MONO, GameAudioFrame.bufferType.SHORT),
                List.of(pcm.sampleRate, pcm.channel, pcm.type));

        // Null sinks unregister, which clears both observers on the host; an unknown function name
        // returns -1.
        mEngine.callFun("setupRemoteVideoSink", new Object[]{info, null, 1});
        mEngine.callFun("setupAudioSink", new Object[]{null, GameAudioChannel.AUDIO_CHANNEL_MONO, GameAudioSampleRate.AUDIO_SAMPLE_RATE_16000});
        assertNull(host.getVideoFrameObserver());
        assertNull(host.getAudioFrameObserver());
        assertEquals(-1, mEngine.callFun("setupNothing", new Object[0]));
    }

    @Test
    public void engineEventsBecomeStreamInfoEventsAndErrors() throws Exception {
        // Only init, no join: the handler is called directly as the host engine would call it.
        ILMEngineEventHandler listener = init().getEventHandler();
        LocalStreamStats stats = new LocalStreamStats();
        stats.audioStats = new LocalAudioStats();
        stats.videoStats = new LocalVideoStats();
        stats.audioStats.numChannels = 2;
        stats.audioStats.sentSampleRate = 48000;
        stats.videoStats.sentKBitrate = 1500;
        stats.videoStats.encodedFrameWidth = 720;
        listener.onLocalStreamStats(stats);
        listener.onLogReport("type", "log-data");
        listener.onError(ROOM, 1, 42);

        // Stats arrive as a JSONObject argument keyed by the callback name, with audio and video
        // parts nested inside.
        JSONObject json = ((JSONObject) mManager.get(0)[1]).getJSONObject("onLocalStreamStats");
        assertEquals(48000, json.getJSONObject("audioStats").getInt("sentSampleRate"));
        assertEquals(2, json.getJSONObject("audioStats").getInt("numChannels"));
        assertEquals(1500, json.getJSONObject("videoStats").getInt("sentKBitrate"));
        assertEquals(720, json.getJSONObject("videoStats").getInt("encodedFrameWidth"));
        // The log report's type argument is dropped, keeping the data, and the error keeps only
        // its code 42.
        assertEquals(List.of("onEvent onLogReport log-data", "onError 42"), seen(mManager).subList(1, 3));
    }

    @Test
    public void qpKeepsOnlyValidPairsAndValidPropertiesOverride() {
        // min_qp, max_qp, persist.sys.miniqp, persist.sys.maxqp -> min, max
        int[][] cases = {{20, 55, 0, 0, 20, 55}, {40, 30, 0, 0, 18, 36}, {10, 60, 0, 0, 18, 36}, {0, 30, 0, 0, 18, 36},
                {20, 50, 22, 60, 22, 60}, {20, 50, 30, 25, 20, 50}, {20, 50, 0, 40, 20, 50}};
        // Rows 2 to 4 fall back to 18 and 36; row 5 shows a valid property pair replacing the
        // parameters; in rows 6 and 7 a property pair with min above max or with a zero is
        // ignored.
        for (int[] c : cases) {
            mParams.put("min_qp", c[0]);
            mParams.put("max_qp", c[1]);
            ShadowSystemProperties.override("persist.sys.miniqp", String.valueOf(c[2]));
            ShadowSystemProperties.override("persist.sys.maxqp", String.valueOf(c[3]));
            LMVideoEncoderConfig config = join().getVideoEncoderConfig();
            assertEquals(Arrays.toString(c), c[4] + "-" + c[5], config.mMinQp + "-" + config.mMaxQp);
            // unint after every case, so the next join re-initialises with the new parameters and
            // properties.
            mEngine.unint();
        }
    }

    @Test
    public void badInputsFallBackOrAreRefused() {
        LMEngineImpl host = init();
        mEngine.setVideoEncodeConfigure(desc(720, 1280, 30, 8000, 2000));
        // Null, empty, malformed, a non-object, a non-object llama member, and no llama member at
        // all: each joins normally with an empty AB config.
        for (String label : new String[]{null, "", "oops", "[]", "{\"llama\":5}", "{\"rtc\":{}}"}) {
            mConfig.mRtcAbLabel = label;
            assertEquals(0, mEngine.joinRoom(ROOM, "token", "pod", true, false));
            assertEquals(label, "{}", host.getServerConfig().mAbConfig);
            mEngine.leaveRoom();
        }
        mEngine.joinRoom(ROOM, "token", "pod", true, false);
        // Pixel formats 7 and 4 are refused by throwing IllegalArgumentException, not by returning
        // false as after unint.
        assertThrows(IllegalArgumentException.class, () -> mEngine.pushVideoFrame(frame(7, 4, 2, 12)));
        assertThrows(IllegalArgumentException.class, () -> mEngine.pushVideoFrame(frame(4, 4, 2, 12)));

        mManager.clear();
        ILMEngineEventHandler listener = host.getEventHandler();
        LMLocalStreamKey key = new LMLocalStreamKey(ROOM, "pod");
        listener.onRoomStateChanged(key, 0, "{\"elapsed\":120,\"join_type\":3}");
        listener.onRoomStateChanged(key, 0, "not json");
        listener.onLocalStreamStats(new LocalStreamStats());
        // elapsed and join_type are read from the JSON state text, and text that does not parse
        // gives 0 for both; stats with null audio and video parts produce no manager call, which
        // is why only two lines appear.
        assertEquals(List.of("onJoinRoomResult room-1 pod 0 3 120", "onJoinRoomResult room-1 pod 0 0 0"), seen(mManager));

        // remote audio is delivered only for rate codes 4 and 1 of the first remote frame's info
        List<GameAudioFrame> audio = new ArrayList<>();
        mEngine.callFun("setupAudioSink", new Object[]{(GameAudioSink) audio::add, GameAudioChannel.AUDIO_CHANNEL_STEREO, GameAudioSampleRate.AUDIO_SAMPLE_RATE_48000});
        LMAudioFrameInfo info = new LMAudioFrameInfo();
        // Rate code 2 is outside the delivered set, so the frame sent to the observer below never
        // reaches the sink.
        info.sampleRate = 2;
        listener.onFirstRemoteAudioFrame(new LMRemoteStreamKey(ROOM, "player"), info);
        host.getAudioFrameObserver().onRemoteAudioFrame(new LMRemoteStreamKey(ROOM, "player"), new LMAudioFrame(new byte[2]));
        assertTrue(audio.isEmpty());
    }

    private LMEngineImpl init() {
        // Every initialisation goes through this assert, so a failing init stops the test at once.
        assertEquals(0, mEngine.init(mContext, "app-1", null, recorder(IStreamNodeEventHandler.class, mManager), mParams, mConfig));
        // createEngine with null handlers is used only to reach the engine the stream manager
        // configured; the cast expects an LMEngineImpl.
        return (LMEngineImpl) LMEngine.createEngine(mContext, null, null, null);
    }

    private LMEngineImpl join() {
        LMEngineImpl host = init();
        // The encode description is set before joinRoom, so the join starts with these values.
        mEngine.setVideoEncodeConfigure(desc(720, 1280, 30, 8000, 2000));
        assertEquals(0, mEngine.joinRoom(ROOM, "token", "pod", true, false));
        return host;
    }

    private static List<CaptureConfigure.VideoStreamDescription> desc(int width, int height, int fps, int maxKbps, int minKbps) {
        CaptureConfigure.VideoStreamDescription d = new CaptureConfigure.VideoStreamDescription();
        d.width = width;
        d.height = height;
        d.frameRate = fps;
        d.maxKbps = maxKbps;
        d.minKbps = minKbps;
        return List.of(d);
    }

    private static int[] ints(LMVideoEncoderConfig c) {
        // Same order as the expected arrays: size, frame rate, max and min kbps, codec mode, codec
        // id, max qp, min qp.
        return new int[]{c.mWidth, c.mHeight, c.mFrameRate, c.mMaxKbps, c.mMinKbps, c.mCodecMode, c.mCodecId, c.mMaxQp, c.mMinQp};
    }

    /** A capture frame whose buffer holds the bytes 0, 1, 2, ... */
    private static GameVideoFrame frame(int format, int width, int height, int size) {
        GameVideoFrame f = new GameVideoFrame();
        f.format = format;
        f.width = width;
        f.height = height;
        // Stride equals width, so rows are packed with no padding.
        f.stride = width;
        f.buffer = ByteBuffer.allocateDirect(size);
        for (int i = 0; i < size; i++) {
            f.buffer.put(i, (byte) i);
        }
        return f;
    }

    private static LMVideoFrame remoteFrame(int pixelFormat, int rotation, int stride) {
        // The plane count follows the pixel format; each plane gets two rows of stride bytes.
        LMVideoFrame f = new LMVideoFrame(pixelFormat, 1);
        f.setWidth(4);
        f.setHeight(2);
        f.setRotation(rotation);
        for (int i = 0; i < f.getNumberOfPlanes(); i++) {
            f.setPlaneData(i, ByteBuffer.allocateDirect(stride * 2));
            f.setPlaneStride(i, stride);
        }
        return f;
    }

    private static int field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        // The decoder config fields are read reflectively, which needs access switched on first.
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** An implementation of the interface that only logs each call as {name, args...}. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<Object[]> log) {
        // Every method returns null, so only interfaces whose callbacks are void or return objects
        // are recorded this way.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>(List.of(method.getName()));
            if (args != null) {
                call.addAll(Arrays.asList(args));
            }
            log.add(call.toArray());
            return null;
        });
    }

    /** Each call as one line: keys by user id, byte arrays and buffers by content. */
    private static List<String> seen(List<Object[]> log) {
        List<String> lines = new ArrayList<>();
        for (Object[] call : log) {
            StringBuilder line = new StringBuilder((String) call[0]);
            for (int i = 1; i < call.length; i++) {
                // Buffers are shown by their backing array, keys by user id and byte arrays by
                // their contents, so lines compare as plain strings.
                Object arg = call[i] instanceof ByteBuffer ? ((ByteBuffer) call[i]).array() : call[i];
                line.append(' ').append(arg instanceof LMRemoteStreamKey ? ((LMRemoteStreamKey) arg).userId
                        : arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    private static Object[] last(List<Object[]> log, String name) {
        Object[] found = null;
        for (Object[] call : log) {
            // Keeps overwriting, so the result is the last matching call, or null when none
            // matched.
            found = name.equals(call[0]) ? call : found;
        }
        return found;
    }
}
