/*
 * Plain JUnit checks of YuvUtils on tiny hand-built images whose expected bytes can be traced by
 * hand: RGBA to I420 and NV12 with a row stride and vertical flip, NV21 chroma swaps and splits,
 * I420 mirror, rotate, scale and padding, black and single-colour detection, and dumping buffers
 * to files. Calls return 0 on success and -1 on refused input, and colour conversions are compared
 * with a tolerance of one.
 */
package com.android.cloudgame.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

public class YuvUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The byte cast wraps values above 127, so 255 and 0xff can be written directly.
     */
    private static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    /**
     * The buffer is rewound so readers start at index 0; the last test shows heap buffers are
     * refused, hence direct buffers throughout.
     */
    private static ByteBuffer direct(byte[] v) {
        ByteBuffer buf = ByteBuffer.allocateDirect(v.length);
        buf.put(v).rewind();
        return buf;
    }

    /**
     * Reads the whole capacity through a duplicate, so the original buffer's position is left as
     * it was.
     */
    private static byte[] bytes(ByteBuffer buf) {
        byte[] out = new byte[buf.capacity()];
        buf.duplicate().rewind().get(out);
        return out;
    }

    /** Checks index/value pairs to within 1, as libyuv's fixed-point paths may differ by one. */
    private static void near(byte[] out, int... indexValue) {
        for (int i = 0; i < indexValue.length; i += 2) {
            // Masking with 0xff reads the byte as unsigned 0..255.
            int got = out[indexValue[i]] & 0xff;
            assertTrue("byte " + indexValue[i] + " = " + got,
                    Math.abs(got - indexValue[i + 1]) <= 1);
        }
    }

    /** 4x4 RGBA: rows 0-1 red, rows 2-3 blue. Red is Y 82 U 90 V 240, blue Y 41 U 240 V 110. */
    private static ByteBuffer redOverBlue() {
        // 16 pixels of 4 bytes each; the first 8 pixels, rows 0 and 1, are red.
        ByteBuffer rgba = ByteBuffer.allocateDirect(64);
        for (int i = 0; i < 16; i++) rgba.put(b(i < 8 ? 255 : 0, 0, i < 8 ? 0 : 255, 255));
        return rgba.rewind();
    }

    @Test
    public void rgbaToI420AndNV12UseRowStrideAndInvert() {
        // dst_width 6: Y rows 6 apart, I420 chroma rows 3 apart, NV12 chroma rows 6 apart.
        ByteBuffer i420 = ByteBuffer.allocateDirect(36);
        assertEquals(0, YuvUtils.rgbaToI420(redOverBlue(), 4, 4, 6, i420, false));
        // Y at 0 and 9 (row 0, and row 1 column 3) is red, at 12 and 21 blue; U starts at 24 with
        // row 1 at 27, so 28 is blue; V starts at 30, so 34 is blue.
        near(bytes(i420), 0, 82, 9, 82, 12, 41, 21, 41, 24, 90, 28, 240, 30, 240, 34, 110);
        // Inverting swaps top and bottom rows, so every checked red value turns blue and the
        // reverse.
        assertEquals(0, YuvUtils.rgbaToI420(redOverBlue(), 4, 4, 6, i420, true));
        near(bytes(i420), 0, 41, 9, 41, 12, 82, 21, 82, 24, 240, 28, 90, 30, 110, 34, 240);

        ByteBuffer nv12 = ByteBuffer.allocateDirect(36);
        assertEquals(0, YuvUtils.rgbaToNV12(redOverBlue(), 4, 4, 6, nv12, false));
        // NV12 keeps 24 Y bytes, then interleaved U,V pairs: 24 to 27 are the two red pairs of
        // chroma row 0, 30 and 31 the first blue pair of row 1.
        near(bytes(nv12), 3, 82, 18, 41, 24, 90, 25, 240, 26, 90, 27, 240, 30, 240, 31, 110);
        assertEquals(0, YuvUtils.rgbaToNV12(redOverBlue(), 4, 4, 6, nv12, true));
        near(bytes(nv12), 3, 41, 18, 82, 24, 240, 25, 110, 30, 90, 31, 240);
    }

    @Test
    public void nv21ToNV12SwapsChromaAndNV21ToI420SplitsIt() {
        // NV21 4x2: eight Y bytes, then one chroma row of V,U pairs (10,20) and (30,40).
        byte[] nv21 = b(1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 30, 40);
        byte[] out = new byte[12];
        assertEquals(0, YuvUtils.NV21ToNV12(nv21, out, 4, 2));
        // NV12 swaps each pair to U,V order: 20,10 then 40,30.
        assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 40, 30), out);
        assertEquals(0, YuvUtils.NV21ToI420(nv21, out, 4, 2));
        // I420 splits the pairs into a U plane 20,40 followed by a V plane 10,30, overwriting the
        // whole reused output.
        assertArrayEquals(b(1, 2, 3, 4, 5, 6, 7, 8, 20, 40, 10, 30), out);
    }

    @Test
    public void i420MirrorAndRotateInAllThreeForms() {
        // I420 4x2: Y rows 1..4 and 5..8, then U plane 10,11 and V plane 20,21.
        byte[] src = b(1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21);
        byte[] mirrored = new byte[12];
        assertEquals(0, YuvUtils.i420Mirror(direct(src), mirrored, 4, 2));
        // Mirroring reverses each row of every plane.
        assertArrayEquals(b(4, 3, 2, 1, 8, 7, 6, 5, 11, 10, 21, 20), mirrored);

        ByteBuffer out = ByteBuffer.allocateDirect(12);
        assertEquals(0, YuvUtils.i420Rotate(direct(src), out, 4, 2, 0));
        assertArrayEquals(src, bytes(out));
        assertEquals(0, YuvUtils.i420Rotate(direct(src), out, 4, 2, 90));
        // Rotating 90° gives a 2x4 image whose row r is column r read bottom-up: (5,1), (6,2),
        // (7,3), (8,4); the 2x1 chroma rows become 1x2 columns in the same order.
        assertArrayEquals(b(5, 1, 6, 2, 7, 3, 8, 4, 10, 11, 20, 21), bytes(out));
        // The separate-plane form at 270°: row r is column 3-r read top-down, so (4,8), (3,7) and
        // on, and chroma comes out reversed.
        assertEquals(0, YuvUtils.i420Rotate(direct(b(1, 2, 3, 4, 5, 6, 7, 8)), direct(b(10, 11)),
                direct(b(20, 21)), out, 4, 2, 270));
        assertArrayEquals(b(4, 8, 3, 7, 2, 6, 1, 5, 11, 10, 21, 20), bytes(out));
        // Rows padded beyond the width: Y stride 5, U stride 3, V stride 2.
        assertEquals(0, YuvUtils.i420Rotate(direct(b(1, 2, 3, 4, 0, 5, 6, 7, 8)), 5,
                direct(b(10, 11, 0)), 3, direct(b(20, 21)), 2, out, 4, 2, 180));
        // At 180° the padding bytes are skipped, so the output is packed tightly: Y reversed 8..1
        // and each chroma plane reversed.
        assertArrayEquals(b(8, 7, 6, 5, 4, 3, 2, 1, 11, 10, 21, 20), bytes(out));
        // 45 is not a supported angle, so the call is refused with -1.
        assertEquals(-1, YuvUtils.i420Rotate(direct(src), out, 4, 2, 45));
    }

    @Test
    public void i420ScaleAveragesBoxesAndPaddingCentresOnBlack() {
        // 4x4 source: Y rows 10,20,50,50 / 30,40,50,50 / 0,0,8,0 / 0,0,0,0, then a 2x2 U plane
        // 100..112 and a V plane all 60.
        ByteBuffer src = direct(b(10, 20, 50, 50, 30, 40, 50, 50, 0, 0, 8, 0, 0, 0, 0, 0,
                100, 104, 108, 112, 60, 60, 60, 60));
        ByteBuffer scaled = ByteBuffer.allocateDirect(6);
        assertEquals(0, YuvUtils.i420Scale(src, scaled, 4, 4, 2, 2));
        // Each output sample averages its 2x2 box: (10+20+30+40)/4 = 25, 50, 0, (8+0+0+0)/4 = 2,
        // and U (100+104+108+112)/4 = 106.
        assertArrayEquals(b(25, 50, 0, 2, 106, 60), bytes(scaled));

        // 2x2 in 8x4: offsets (3, 1) round down to (2, 0).
        ByteBuffer padded = ByteBuffer.allocateDirect(48);
        // Source Y rows land at indexes 2 and 10 of an 8-wide plane; the single U and V samples
        // sit at chroma column 1, indexes 32+1 and 40+1.
        assertEquals(0, YuvUtils.i420Padding(direct(b(1, 2, 3, 4, 5, 6)), padded, 2, 2, 8, 4));
        byte[] want = new byte[48];
        System.arraycopy(b(1, 2), 0, want, 2, 2);
        System.arraycopy(b(3, 4), 0, want, 10, 2);
        // Outside the image, Y stays 0 and both chroma planes are 128, so the padding is black.
        Arrays.fill(want, 32, 48, (byte) 128);
        want[33] = 5;
        want[41] = 6;
        assertArrayEquals(want, bytes(padded));
    }

    @Test
    public void blackAndSingleColourChecks() {
        // All-19 gray counts as black, while a 20 at a sampled spot does not.
        byte[] gray = new byte[64];
        Arrays.fill(gray, (byte) 19);
        assertTrue(YuvUtils.isGrayFullBlack(gray, 8, 8, 0));
        gray[9] = (byte) 200; // row 1, column 1: not sampled by algoType 1
        assertFalse(YuvUtils.isGrayFullBlack(gray, 8, 8, 0));
        assertTrue(YuvUtils.isGrayFullBlack(gray, 8, 8, 1));
        gray[36] = 20; // row 4, column 4
        assertFalse(YuvUtils.isGrayFullBlack(gray, 8, 8, 1));

        // The expected colour is written as 0xff112233 with alpha in the top byte, while memory
        // holds R 0x11, G 0x22, B 0x33, A 0xff for each pixel.
        ByteBuffer rgba = direct(b(0x11, 0x22, 0x33, 0xff, 0x11, 0x22, 0x33, 0xff,
                0x11, 0x22, 0x33, 0xff, 0x11, 0x22, 0x33, 0xff));
        assertTrue(YuvUtils.isRGBASingleColor(rgba, 2, 2, 0xff112233));
        // An absolute put alters only the last pixel's alpha and leaves the buffer's position
        // alone.
        rgba.put(15, (byte) 0xfe);
        assertFalse(YuvUtils.isRGBASingleColor(rgba, 2, 2, 0xff112233));
    }

    @Test
    public void dumpsWriteTruncateOrAppendAndCountBytes() throws Exception {
        String file = new File(tmp.getRoot(), "d.bin").getPath();
        ByteBuffer buf = direct(b(0, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        // Writes bytes 2, 3 and 4 without appending and returns the count; the next call appends
        // bytes 0 and 1.
        assertEquals(3, YuvUtils.dumpByteBuffer(file, buf, 2, 3, false));
        assertEquals(2, YuvUtils.dumpByteBuffer(file, buf, 0, 2, true));
        assertArrayEquals(b(2, 3, 4, 0, 1), Files.readAllBytes(new File(file).toPath()));
        // Two rows of 2 bytes, 4 apart; truncates.
        assertEquals(4, YuvUtils.dumpImageBuffer(file, buf, 4, 2, 2, false));
        // Appends one more row of 2, giving rows 0,1 and 4,5 from the truncating call, then 0,1.
        assertEquals(2, YuvUtils.dumpImageBuffer(file, buf, 4, 2, 1, true));
        assertArrayEquals(b(0, 1, 4, 5, 0, 1), Files.readAllBytes(new File(file).toPath()));
        // A path inside a directory that does not exist fails with -1.
        assertEquals(-1, YuvUtils.dumpByteBuffer(tmp.getRoot() + "/no/dir", buf, 0, 2, false));
    }

    @Test
    public void buffersNativeCodeCannotAddressGiveMinusOne() {
        // Each call gets the heap buffer in a different slot: source, conversion destination,
        // scale destination and dump source; the single-colour check answers false rather than -1.
        ByteBuffer heap = ByteBuffer.allocate(64);
        ByteBuffer out = ByteBuffer.allocateDirect(64);
        assertEquals(-1, YuvUtils.rgbaToI420(heap, 4, 4, 4, out, false));
        assertEquals(-1, YuvUtils.rgbaToNV12(redOverBlue(), 4, 4, 4, heap, false));
        assertEquals(-1, YuvUtils.i420Scale(out, heap, 4, 4, 2, 2));
        String file = new File(tmp.getRoot(), "h").getPath();
        assertEquals(-1, YuvUtils.dumpByteBuffer(file, heap, 0, 4, false));
        assertFalse(YuvUtils.isRGBASingleColor(heap, 2, 2, 0));
    }
}
