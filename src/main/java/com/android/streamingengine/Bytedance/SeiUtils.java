package com.android.streamingengine.Bytedance;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Puts one user-data SEI NAL unit into an Annex-B frame, just before its first slice NAL unit, so
 * SPS/PPS stay first; a frame without a slice gets it at its end. Neither argument buffer's
 * position or limit changes.
 */
public class SeiUtils {

    /**
     * Identifies this host's SEI payload (user data unregistered) to the receiver.
     */
    static final byte[] SEI_UUID = {
            (byte) 0x6c, (byte) 0x1f, (byte) 0x4b, (byte) 0x92, (byte) 0x3e, (byte) 0xd5,
            (byte) 0x47, (byte) 0x0a, (byte) 0x9b, (byte) 0x61, (byte) 0xc8, (byte) 0x2e,
            (byte) 0x75, (byte) 0xf3, (byte) 0x08, (byte) 0xb4
    };

    /**
     * SEI payload type whose body is a 16-byte UUID followed by free bytes.
     */
    private static final int PAYLOAD_TYPE_USER_DATA_UNREGISTERED = 5;

    public static ByteBuffer getAVCSei(ByteBuffer sei, ByteBuffer frame) {
        // One-byte AVC NAL header; type 6 is SEI.
        return insertSei(new byte[]{0x06}, sei, frame, false);
    }

    public static ByteBuffer getHEVCSei(ByteBuffer sei, ByteBuffer frame) {
        // Two-byte HEVC header: type 39 (prefix SEI) in bits 1 to 6, layer 0, temporal id plus 1
        // equal to 1.
        return insertSei(new byte[]{0x4E, 0x01}, sei, frame, true);
    }

    private static ByteBuffer insertSei(byte[] nalHeader, ByteBuffer sei, ByteBuffer frame, boolean hevc) {
        byte[] seiNal = buildSeiNal(nalHeader, sei);
        int at = findFirstSlice(frame, hevc);
        // Exact size: the frame's remaining bytes plus the SEI NAL.
        ByteBuffer out = ByteBuffer.allocateDirect(frame.remaining() + seiNal.length);
        // A duplicate, so moving its position and limit leaves the caller's frame untouched.
        ByteBuffer src = frame.duplicate();
        src.limit(at);
        out.put(src);
        out.put(seiNal);
        src.limit(frame.limit());
        src.position(at);
        out.put(src);
        out.flip();
        return out;
    }

    private static byte[] buildSeiNal(byte[] nalHeader, ByteBuffer sei) {
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        rbsp.write(PAYLOAD_TYPE_USER_DATA_UNREGISTERED);
        int size = SEI_UUID.length + sei.remaining();
        // The size is written as 0xFF bytes, then the remainder. 16 + 300 = 316 gives FF 3D.
        for (; size >= 0xFF; size -= 0xFF) {
            rbsp.write(0xFF);
        }
        rbsp.write(size);
        rbsp.write(SEI_UUID, 0, SEI_UUID.length);
        // Absolute gets read the payload without moving sei's position.
        for (int i = sei.position(); i < sei.limit(); i++) {
            rbsp.write(sei.get(i));
        }

        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        nal.write(new byte[]{0, 0, 0, 1}, 0, 4);
        nal.write(nalHeader, 0, nalHeader.length);
        int zeros = 0;
        for (byte b : rbsp.toByteArray()) {
            // 00 00 followed by 00..03 would read as a start code or an escape.
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                nal.write(3);
                zeros = 0;
            }
            nal.write(b);
            zeros = (b == 0) ? zeros + 1 : 0;
        }
        // Stop bit plus zero alignment bits, ending the SEI message.
        nal.write(0x80);
        return nal.toByteArray();
    }

    /**
     * Index of the start code (its leading zero byte when it is 00 00 00 01) of the first slice
     * NAL unit: AVC types 1 and 5, HEVC types 0 to 31; the frame's limit when there is none.
     */
    private static int findFirstSlice(ByteBuffer frame, boolean hevc) {
        int start = frame.position();
        int end = frame.limit();
        // i + 3 < end keeps the NAL header byte in range.
        for (int i = start; i + 3 < end; i++) {
            if (frame.get(i) != 0 || frame.get(i + 1) != 0 || frame.get(i + 2) != 1) {
                continue;
            }
            int header = frame.get(i + 3) & 0xFF;
            boolean slice = hevc ? ((header >> 1) & 0x3F) <= 31 : ((header & 0x1F) == 1 || (header & 0x1F) == 5);
            if (slice) {
                // Step back onto a leading zero, so a 00 00 00 01 start code stays whole after the
                // SEI.
                return (i > start && frame.get(i - 1) == 0) ? i - 1 : i;
            }
            // Skip the rest of the start code of a NAL that is not a slice. With the loop
            // increment, the scan resumes at its header byte.
            i += 2;
        }
        return end;
    }
}
