/*
 * Tests the conversions between GameVideoFrame and the RTC library's frame types: raw planes cut
 * from one buffer by stride, texture frames passed through, encoded frames with an SEI unit
 * inserted from extentData, and RTC frames turned back into GameVideoFrame fields. The SEI checks
 * share a read cursor: checkSei walks the inserted NAL unit through next(), which strips
 * emulation-prevention bytes, and leaves mPos just past the unit so checkInsert can compare the
 * rest with the slice.
 */
package com.android.streamingengine.Bytedance;

import static org.junit.Assert.*;

import android.opengl.EGL14;
import android.opengl.EGLContext;

import com.android.streamingengine.Bytedance.GameVideoFrame.GameVideoCodecType;
import com.android.streamingengine.Bytedance.GameVideoFrame.PixelFormat;
import com.ss.bytertc.engine.data.VideoCodecType;
import com.ss.bytertc.engine.data.VideoPictureType;
import com.ss.bytertc.engine.data.VideoPixelFormat;
import com.ss.bytertc.engine.data.VideoRotation;
import com.ss.bytertc.engine.mediaio.RTCEncodedVideoFrame;
import com.ss.bytertc.engine.video.VideoFrame;
import com.ss.bytertc.engine.video.builder.CpuBufferVideoFrameBuilder;
import com.ss.bytertc.engine.video.builder.GLTextureVideoFrameBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BinaryOperator;

@RunWith(RobolectricTestRunner.class)
public class GameVideoFrameTest {
    /**
     * Each codec has a head and a slice; the tests join them as the encoded frame and expect the
     * SEI unit right after the head and before the slice.
     */
    private static final byte[] AVC_HEAD = {0, 0, 0, 1, 0x67, 0x42, 0x1F, 0, 0, 0, 1, 0x68, (byte) 0xCE, (byte) 0x80};
    private static final byte[] AVC_SLICE = {0, 0, 1, 0x65, (byte) 0x88, 0x21};
    private static final byte[] HEVC_HEAD = {0, 0, 0, 1, 0x40, 1, 0x0C, 0, 0, 0, 1, 0x42, 1, 1, 0, 0, 0, 1, 0x44, 1, (byte) 0xC1};
    private static final byte[] HEVC_SLICE = {0, 0, 0, 1, 0x26, 1, (byte) 0xAF};

    /**
     * Cursor shared by checkSei and next(): the buffer being read, the absolute index of the next
     * byte, and how many zero bytes in a row were just returned.
     */
    private ByteBuffer mOut;
    private int mPos;
    private int mZeros;

    @Test
    public void rtcVideoFrameCutsPlanesOrWrapsTexture() {
        GameVideoFrame f = new GameVideoFrame();
        f.width = 6;
        f.height = 4;
        // Width is 6 but stride is 8; plane sizes follow the stride, so the Y plane is 8 x 4 = 32
        // bytes.
        f.stride = 8;
        f.rotation = 90;
        f.timestamp = 3_000_999L;
        f.extentData = ByteBuffer.allocate(1);
        f.buffer = ByteBuffer.allocateDirect(48);
        // Each byte holds its own index, so the first byte of a plane shows the offset it was cut
        // at.
        for (int i = 0; i < 48; i++) {
            f.buffer.put(i, (byte) i);
        }
        f.format = PixelFormat.I420;
        VideoFrame v = checkCommon(f, VideoPixelFormat.I420);
        // I420: Y at 0 with 32 bytes, U at 32 with stride 8 / 2 = 4 and 4 x 2 rows = 8 bytes, then
        // V at 40.
        checkPlane(v, 0, 0, 32, 8);
        checkPlane(v, 1, 32, 8, 4);
        checkPlane(v, 2, 40, 8, 4);
        f.format = PixelFormat.NV12;
        v = checkCommon(f, VideoPixelFormat.NV12);
        // NV12 has one interleaved chroma plane at 32, with stride 8 and 8 x 2 rows = 16 bytes.
        checkPlane(v, 0, 0, 32, 8);
        checkPlane(v, 1, 32, 16, 8);

        // The test only checks that the same context object comes back on the frame.
        EGLContext ctx = EGL14.eglGetCurrentContext();
        f.eglContext14 = ctx;
        f.textureId = 7;
        f.transform = new float[16];
        for (int format : new int[]{PixelFormat.TEXTURE_OES, PixelFormat.TEXTURE_2D}) {
            f.format = format;
            v = checkCommon(f, format == PixelFormat.TEXTURE_OES ? VideoPixelFormat.TEXTURE_OES : VideoPixelFormat.TEXTURE_2D);
            assertSame(ctx, v.getEGLContext());
            assertEquals(7, v.getTextureID());
            assertSame(f.transform, v.getTextureMatrix());
        }
        f.format = PixelFormat.RGBA;
        // RGBA is not among the formats getRtcVideoFrame converts, so the call throws instead of
        // returning a frame.
        assertThrows(IllegalArgumentException.class, f::getRtcVideoFrame);
    }

    private static VideoFrame checkCommon(GameVideoFrame f, VideoPixelFormat format) {
        VideoFrame v = f.getRtcVideoFrame();
        assertEquals(format, v.getPixelFormat());
        assertEquals(6, v.getWidth());
        assertEquals(4, v.getHeight());
        assertEquals(VideoRotation.VIDEO_ROTATION_90, v.getRotation());
        // The timestamp 3_000_999 becomes 3000 µs, divided by 1000 with the remainder dropped.
        assertEquals(3000, v.getTimeStampUs());
        assertSame(f.extentData, v.getExternalDataInfo());
        // Cutting planes must not move the source buffer, so its position and limit stay 0 and 48.
        assertEquals(0, f.buffer.position());
        assertEquals(48, f.buffer.limit());
        return v;
    }

    private static void checkPlane(VideoFrame v, int plane, int first, int length, int stride) {
        assertEquals(length, v.getPlaneData(plane).remaining());
        // get(0) is absolute, so it reads the plane's first byte whatever its position; with the
        // index-filled buffer this equals the plane's offset.
        assertEquals(first, v.getPlaneData(plane).get(0));
        assertEquals(stride, v.getPlaneStride(plane));
    }

    @Test
    public void encodedFrameCarriesSeiCodecAndTimes() {
        GameVideoFrame f = new GameVideoFrame();
        f.width = 8;
        f.height = 4;
        f.rotation = 270;
        f.timestamp = 5_000_999L;
        f.frameType = 1;
        byte[] sei = {1, 0, 0, 2};
        f.extentData = ByteBuffer.wrap(sei);
        f.format = PixelFormat.AVC;
        f.buffer = ByteBuffer.wrap(concat(AVC_HEAD, AVC_SLICE));
        RTCEncodedVideoFrame e = f.getRtcVideoEncodedFrame();
        assertEquals(VideoCodecType.VIDEO_CODEC_TYPE_H264, e.getVideoCodecType());
        assertEquals(VideoPictureType.VIDEO_PICTURE_TYPE_I, e.getVideoPictureType());
        // 5_000_999 gives 5000 µs for both presentation and decoding time.
        assertEquals(5000, e.getTimestampUs());
        assertEquals(5000, e.getTimestampDtsUs());
        assertEquals(8, e.getWidth());
        assertEquals(4, e.getHeight());
        assertEquals(VideoRotation.VIDEO_ROTATION_270, e.getRotation());
        checkSei(e.getBuffer(), AVC_HEAD.length, new int[]{6}, sei);
        f.format = PixelFormat.HEVC;
        f.frameType = 2;
        f.buffer = ByteBuffer.wrap(concat(HEVC_HEAD, HEVC_SLICE));
        e = f.getRtcVideoEncodedFrame();
        assertEquals(VideoCodecType.VIDEO_CODEC_TYPE_BYTEVC1, e.getVideoCodecType());
        assertEquals(VideoPictureType.VIDEO_PICTURE_TYPE_P, e.getVideoPictureType());
        checkSei(e.getBuffer(), HEVC_HEAD.length, new int[]{0x4E, 1}, sei);
        // Without extentData nothing is inserted, and the frame's own buffer comes back as the
        // same object.
        f.extentData = null;
        assertSame(f.buffer, f.getRtcVideoEncodedFrame().getBuffer());
    }

    @Test
    public void gameVideoFrameTakesRtcFramePlanes() {
        ByteBuffer y = ByteBuffer.allocate(32);
        ByteBuffer vu = ByteBuffer.allocate(16);
        ByteBuffer ext = ByteBuffer.allocate(1);
        // An NV21 CPU frame with two planes; its plane buffers and strides are carried into
        // dataOfPlanes and strideOfPlanes in plane order.
        GameVideoFrame g = GameVideoFrame.getGameVideoFrame(new CpuBufferVideoFrameBuilder(VideoPixelFormat.NV21)
                .setWidth(8).setHeight(4).setRotation(VideoRotation.VIDEO_ROTATION_180).setExternalDataInfo(ext)
                .setPlaneData(0, y).setPlaneStride(0, 8).setPlaneData(1, vu).setPlaneStride(1, 10).build());
        assertEquals(8, g.width);
        assertEquals(4, g.height);
        assertEquals(180, g.rotation);
        assertSame(ext, g.extentData);
        assertEquals(PixelFormat.NV21, g.format);
        assertArrayEquals(new ByteBuffer[]{y, vu}, g.dataOfPlanes);
        assertArrayEquals(new int[]{8, 10}, g.strideOfPlanes);
        // A texture frame has no planes to take, and the result keeps format I420 with planes 0.
        g = GameVideoFrame.getGameVideoFrame(new GLTextureVideoFrameBuilder(VideoPixelFormat.TEXTURE_OES)
                .setRotation(VideoRotation.VIDEO_ROTATION_0).build());
        assertEquals(PixelFormat.I420, g.format);
        assertEquals(0, g.planes);
    }

    @Test
    public void codecTypeFromId() {
        // Ids 0 to 2 map to the three known types; any other id, such as 3, yields null.
        assertEquals(GameVideoCodecType.VIDEO_CODEC_TYPE_UNKNOWN, GameVideoCodecType.fromId(0));
        assertEquals(GameVideoCodecType.VIDEO_CODEC_TYPE_H264, GameVideoCodecType.fromId(1));
        assertEquals(GameVideoCodecType.VIDEO_CODEC_TYPE_H265, GameVideoCodecType.fromId(2));
        assertNull(GameVideoCodecType.fromId(3));
    }

    /** AVC and HEVC; escaped payload, 255 bytes in all (0xFF 0x00 size) and longer. */
    @Test
    public void seiUnitDecodesBeforeFirstSlice() {
        // Every third byte from index 2 is 2, so the payload is a run of 00 00 02 groups, and each
        // one needs an 03 before its 02.
        byte[] big = new byte[300];
        for (int i = 2; i < big.length; i += 3) {
            big[i] = 2;
        }
        // The short payload holds 00 00 01, four zeros before 03 and a trailing 00 00. 300 bytes
        // plus the 16-byte UUID make 316, coded as 0xFF then 0x3D.
        for (byte[] p : new byte[][]{{0, 0, 1, 0, 0, 0, 0, 3, 9, 0, 0}, Arrays.copyOf(big, 239), big}) {
            checkInsert(SeiUtils::getAVCSei, AVC_HEAD, AVC_SLICE, new int[]{6}, p);
            checkInsert(SeiUtils::getHEVCSei, HEVC_HEAD, HEVC_SLICE, new int[]{0x4E, 1}, p);
        }
    }

    private void checkInsert(BinaryOperator<ByteBuffer> insert, byte[] head, byte[] slice, int[] header, byte[] payload) {
        // The payload sits between two 9 sentinels and the buffer is a window at offset 1, so a
        // read outside position..limit, or a moved position or limit, shows in the asserts below.
        ByteBuffer data = ByteBuffer.wrap(concat(new byte[]{9}, payload, new byte[]{9}), 1, payload.length);
        ByteBuffer frame = ByteBuffer.wrap(concat(head, slice));
        ByteBuffer out = insert.apply(data, frame);
        assertEquals(1, data.position());
        assertEquals(payload.length + 1, data.limit());
        assertEquals(0, frame.position());
        assertEquals(head.length + slice.length, frame.limit());
        // Reading into all moves out's position, but checkSei uses absolute indexes and still
        // walks the same bytes.
        byte[] all = new byte[out.remaining()];
        out.get(all);
        assertArrayEquals(head, Arrays.copyOf(all, head.length));
        checkSei(out, head.length, header, payload);
        // mPos, left by checkSei just past the trailing 0x80, marks where the slice must begin and
        // run to the end.
        assertArrayEquals(slice, Arrays.copyOfRange(all, mPos, all.length));
    }

    /** Reads the SEI NAL unit at {@code at} up to its trailing 0x80, leaving mPos after it. */
    private void checkSei(ByteBuffer out, int at, int[] header, byte[] payload) {
        mOut = out;
        mPos = at;
        mZeros = 0;
        // The start code and NAL header are read raw; escape handling through next() starts only
        // at the payload.
        for (int b : new int[]{0, 0, 0, 1}) {
            assertEquals(b, out.get(mPos++));
        }
        for (int b : header) {
            assertEquals(b, out.get(mPos++));
        }
        // SEI payload type 5, then the size: each 0xFF adds 255 and the first other byte ends it,
        // so 0xFF 0x3D gives 316.
        assertEquals(5, next());
        int size = 0;
        int b;
        while ((b = next()) == 0xFF) {
            size += 0xFF;
        }
        // The coded size covers the 16-byte UUID plus the payload.
        assertEquals(16 + payload.length, size + b);
        byte[] got = new byte[16 + payload.length];
        for (int i = 0; i < got.length; i++) {
            got[i] = (byte) next();
        }
        assertArrayEquals(concat(SeiUtils.SEI_UUID, payload), got);
        // The trailing 0x80 is read raw, which leaves mPos on the first byte after the unit.
        assertEquals(0x80, out.get(mPos++) & 0xFF);
    }

    /** Next payload byte with emulation prevention removed; 00 00 0x (x <= 3) must be 00 00 03. */
    private int next() {
        int b = mOut.get(mPos++) & 0xFF;
        // After two zeros in a row, a byte of 3 or less must be the 03 escape; it is skipped and
        // the byte after it returned, so 00 00 03 02 reads as 0, 0, 2.
        if (mZeros >= 2 && b <= 3) {
            assertEquals(3, b);
            b = mOut.get(mPos++) & 0xFF;
            // The escape ends the zero run, so counting restarts from the unescaped byte.
            mZeros = 0;
        }
        mZeros = b == 0 ? mZeros + 1 : 0;
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        // The heap buffer is sized to the sum of all parts and is exactly full after the loop, so
        // its backing array is the joined bytes.
        ByteBuffer all = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) {
            all.put(p);
        }
        return all.array();
    }
}
