/*
 * Runs SurfaceTextureEncoder against shadow codecs that copy input to output, so bytes queued by
 * feed come back as GameVideoFrames through the callback given to init. Each codec configuration
 * drops its MediaFormat into mBuilds and each frame lands in mFrames, and the tests block on those
 * queues for builds and frames. setUp registers the codecs, sets the screen and starts the
 * encoder, and tearDown releases it and clears its static instance.
 */
package com.android.streamingengine.Bytedance;

import static android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
import static android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.android.cloudgame.statistics.StreamStatistics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Drives the encoder as a stream manager does. The host has no screen: the test queues encoded
 * bytes into the running codec, and a pass-through codec reports each encoder build's MediaFormat.
 */
@RunWith(RobolectricTestRunner.class)
public class SurfaceTextureEncoderTest {
    /**
     * One MediaFormat per configured codec, added by the shadow codec's onConfigured; nextBuild
     * takes them in order.
     */
    private final BlockingQueue<MediaFormat> mBuilds = new LinkedBlockingQueue<>();
    /**
     * Frames the encoder hands to the callback given to init.
     */
    private final BlockingQueue<GameVideoFrame> mFrames = new LinkedBlockingQueue<>();
    /**
     * Statistics post to the main looper; capturesEncodedFramesUntilReleased idles it before
     * reading the report.
     */
    private final StreamStatistics mStats = new StreamStatistics("room", 1, new Handler(Looper.getMainLooper()));
    private static final int W = 320;
    private static final int H = 470;
    private SurfaceTextureEncoder mEncoder;

    /** Records each codec that is released. */
    @Implements(MediaCodec.class)
    public static class ShadowReleasedCodec extends ShadowMediaCodec {
        static final Set<MediaCodec> sReleased = ConcurrentHashMap.newKeySet();
        @RealObject
        private MediaCodec mReal;

        @Implementation
        protected void native_release() {
            sReleased.add(mReal);
        }
    }

    @Before
    public void setUp() {
        // Input and output buffers of 65536 bytes; process copies input unchanged, so the encoded
        // output is exactly what feed queued.
        CodecConfig passThrough = new CodecConfig(1 << 16, 1 << 16, new CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                mBuilds.add(format);
            }
        });
        // The same pass-through codec serves both MIME types, so switching codec type changes only
        // the recorded MediaFormat.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, passThrough);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_HEVC, passThrough);
        mStats.init(1, 0, 0);
        // An odd screen: the encoder's size is rounded down to 320x470.
        RuntimeEnvironment.setQualifiers("w321dp-h471dp");
        // The qualifiers are set before init receives the application, so the encoder starts at
        // the rounded size of that screen.
        mEncoder = SurfaceTextureEncoder.getInstance();
        mEncoder.init(RuntimeEnvironment.getApplication(), mFrames::add);
        mEncoder.setStreamStatistics(mStats);
        // start leads to the first codec build, which every test takes with nextBuild before
        // anything else.
        mEncoder.start();
    }

    @After
    public void tearDown() throws Exception {
        mEncoder.release();
        // The static instance is cleared by reflection after release, so the next test's
        // getInstance does not find this encoder; clearCodecs drops the registered pass-through
        // encoders.
        Field instance = SurfaceTextureEncoder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * Reads a private encoder field by reflection, used for the live codec and the worker threads.
     */
    private Object field(String name) throws Exception {
        Field field = SurfaceTextureEncoder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(mEncoder);
    }

    /** The format of the next encoder the loop builds. */
    private MediaFormat nextBuild() throws Exception {
        // Waits up to 5 s for the next build; null means no codec was configured in time.
        MediaFormat format = mBuilds.poll(5, TimeUnit.SECONDS);
        assertNotNull("no encoder built", format);
        return format;
    }

    /** Stands in for the screen: queues bytes into the current codec, returns the frame they give. */
    private GameVideoFrame feed(int flags, int... data) throws Exception {
        // The codec is read fresh on each call, so after a rebuild the bytes go to the new codec.
        MediaCodec codec = (MediaCodec) field("mCodec");
        int index = codec.dequeueInputBuffer(5_000_000);
        ByteBuffer input = codec.getInputBuffer(index);
        for (int b : data) {
            input.put((byte) b);
        }
        codec.queueInputBuffer(index, 0, data.length, System.nanoTime() / 1000, flags);
        // Codec-config buffers are not expected to give a frame of their own, so there is no wait;
        // otherwise wait up to 5 s for the frame.
        return flags == BUFFER_FLAG_CODEC_CONFIG ? null : mFrames.poll(5, TimeUnit.SECONDS);
    }

    private static void assertFrame(GameVideoFrame frame, int format, int frameType, int width, int height,
                                    int... data) {
        assertNotNull("no frame", frame);
        assertEquals(format, frame.format);
        assertEquals(frameType, frame.frameType);
        assertEquals(width, frame.width);
        assertEquals(height, frame.height);
        // Reading the bytes consumes frame.buffer from its position to its limit.
        byte[] bytes = new byte[frame.buffer.remaining()];
        frame.buffer.get(bytes);
        byte[] expected = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            expected[i] = (byte) data[i];
        }
        assertArrayEquals(expected, bytes);
    }

    private static void assertBuild(MediaFormat format, String mime, int width, int height, int bitrate,
                                    int fps, int minQp, int maxQp) {
        assertEquals(mime, format.getString(MediaFormat.KEY_MIME));
        assertEquals(width, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(height, format.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(bitrate, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(fps, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        // Only the I-frame minimum and P-frame maximum vendor QP keys are checked, as minQp and
        // maxQp.
        assertEquals(minQp, format.getInteger("vendor.qti-ext-enc-qp-range.qp-i-min"));
        assertEquals(maxQp, format.getInteger("vendor.qti-ext-enc-qp-range.qp-p-max"));
    }

    @Test
    public void capturesEncodedFramesUntilReleased() throws Exception {
        // Default build: AVC at the rounded screen size, 6 Mbps, 30 fps and QP 15 to 30.
        assertBuild(nextBuild(), MediaFormat.MIMETYPE_VIDEO_AVC, W, H, 6_000_000, 30, 15, 30);
        // The config bytes are held back and come out in front of the next key frame's bytes.
        feed(BUFFER_FLAG_CODEC_CONFIG, 0, 0, 0, 1, 0x67);
        // Key frames come out with frameType 1 and other frames with 2; format 4 goes with the AVC
        // codec.
        assertFrame(feed(BUFFER_FLAG_KEY_FRAME, 0, 0, 0, 1, 0x65), 4, 1, W, H,
                0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x65);
        assertFrame(feed(0, 0, 0, 0, 1, 0x41), 4, 2, W, H, 0, 0, 0, 1, 0x41);
        // Runs the statistics posts queued on the main looper so the report includes this capture.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> report = mStats.getReport();
        assertEquals(W, report.get("capture_width"));
        assertTrue(report.containsKey("capture_interval_avg"));

        mEncoder.stop();
        mEncoder.release();
        // After stop and release, each worker thread must finish within 5 s.
        for (String thread : new String[]{"mHandlerThread", "mRtcHandlerThread"}) {
            Thread t = (Thread) field(thread);
            t.join(5000);
            assertFalse(thread + " still runs", t.isAlive());
        }
    }

    @Test
    public void encoderParametersKeepOnlyValidValues() throws Exception {
        nextBuild();
        // None of these calls reaches a later build: the next one still has 6 Mbps, 30 fps and QP
        // 15 to 30, not 999, 45 or any of these QP pairs.
        for (int[] qp : new int[][]{{20, 60}, {40, 20}, {0, 30}}) {
            mEncoder.setEncoderParameter(new EncoderSetting(100, 100, 999, 45, qp[0], qp[1], "h.265"));
        }
        // An unknown codec type neither switches the type nor rebuilds the running encoder.
        assertEquals(4, feed(BUFFER_FLAG_KEY_FRAME, 1).format);

        List<List<Object>> vpaas = Arrays.asList(Arrays.<Object>asList("vendor.test.mode", 3));
        // The capitalised name is accepted and rebuilds as HEVC, and its vendor key is kept for
        // later builds.
        mEncoder.setEncoderParameter(new EncoderSetting("H.265", vpaas, true));
        assertBuild(nextBuild(), MediaFormat.MIMETYPE_VIDEO_HEVC, W, H, 6_000_000, 30, 15, 30);
        assertEquals(5, feed(BUFFER_FLAG_KEY_FRAME, 1).format);

        // Bitrate 1000 becomes 1_000_000, so the value is scaled by 1000; QP 51 is accepted at
        // both ends.
        mEncoder.setEncoderParameter(new EncoderSetting(100, 100, 1000, 60, 51, 51, "H.264"));
        MediaFormat avc = nextBuild();
        assertBuild(avc, MediaFormat.MIMETYPE_VIDEO_AVC, W, H, 1_000_000, 60, 51, 51);
        // The vendor key from the earlier HEVC setting is still applied to this AVC build.
        assertEquals(3, avc.getInteger("vendor.test.mode"));
        assertEquals(4, feed(BUFFER_FLAG_KEY_FRAME, 1).format);
    }

    @Test
    @Config(shadows = ShadowReleasedCodec.class)
    public void sizeChangesRebuildAtEvenSizeAndReleaseTheOldCodec() throws Exception {
        nextBuild();
        MediaCodec first = (MediaCodec) field("mCodec");
        // A zero first value for changeOversize and a zero height for updateResolution leave the
        // encoder alone, so the next frame still comes from the first codec at 320x470.
        mEncoder.changeOversize(0, 720, 0, false);
        assertFalse(mEncoder.updateResolution(640, 0));
        assertFrame(feed(BUFFER_FLAG_KEY_FRAME, 1), 4, 1, W, H, 1);

        // 641 x 361 is rounded down to even, 640 x 360, and the rebuild releases the codec built
        // at setUp.
        mEncoder.changeOversize(641, 361, 0, false);
        assertEquals(640, nextBuild().getInteger(MediaFormat.KEY_WIDTH));
        assertTrue(ShadowReleasedCodec.sReleased.contains(first));
        assertFrame(feed(BUFFER_FLAG_KEY_FRAME, 2), 4, 1, 640, 360, 2);

        // updateResolution returns true when it changes the size; 481 x 271 becomes 480 x 270.
        assertTrue(mEncoder.updateResolution(481, 271));
        assertEquals(270, nextBuild().getInteger(MediaFormat.KEY_HEIGHT));
        assertFrame(feed(0, 3), 4, 2, 480, 270, 3);
    }

    @Test
    public void vendorParametersGoOnTheMediaFormat() throws Exception {
        nextBuild();
        List<List<Object>> vpaas = Arrays.asList(
                Arrays.<Object>asList("vendor.test.preset", "fast"),
                Arrays.<Object>asList("vendor.test.long", 5L),
                Arrays.<Object>asList("vendor.test.gop", 60),
                Arrays.<Object>asList("vendor.test.ratio", 1.5));
        // String, int and double values are put on the format, the double as a float; the Long
        // entry is left off.
        mEncoder.setEncoderParameter(new EncoderSetting("H.264", vpaas, false));
        MediaFormat format = nextBuild();
        assertEquals("fast", format.getString("vendor.test.preset"));
        assertFalse(format.containsKey("vendor.test.long"));
        assertEquals(60, format.getInteger("vendor.test.gop"));
        assertEquals(1.5f, format.getFloat("vendor.test.ratio"), 0f);
    }
}
