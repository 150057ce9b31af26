/*
 * Checks that DumpHelper writes a ByteBuffer from its position to its limit and a byte array
 * whole, either replacing the file or appending to it, and that a path under a directory that does
 * not exist creates no file and lets no exception out of either call.
 */
package com.android.streamingengine.Bytedance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class DumpHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dumpsWriteFromPositionToLimitOrWholeArrayTruncatingOrAppending() throws Exception {
        File file = new File(tmp.getRoot(), "dump.bin");
        ByteBuffer buf = ByteBuffer.wrap(new byte[] {0, 1, 2, 3, 4, 5});
        // Only bytes 1, 2 and 3 lie between position 1 and limit 4, so those three are what this
        // write puts in the file.
        buf.position(1).limit(4);
        DumpHelper.dumpByteBuffer(buf, file.getPath(), false);
        // The write consumes the buffer, moving its position from 1 up to the limit 4.
        assertEquals(4, buf.position());
        DumpHelper.dumpByteArray(new byte[] {9, 8}, file.getPath(), true);
        assertArrayEquals(new byte[] {1, 2, 3, 9, 8}, Files.readAllBytes(file.toPath()));
        // With append false the file is truncated, so the five bytes written so far are gone.
        DumpHelper.dumpByteArray(new byte[] {7}, file.getPath(), false);
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(file.toPath()));
        DumpHelper.dumpByteBuffer(ByteBuffer.wrap(new byte[] {6}), file.getPath(), false);
        assertArrayEquals(new byte[] {6}, Files.readAllBytes(file.toPath()));

        // An unreachable path is only logged.
        File missing = new File(tmp.getRoot(), "no/dir/dump.bin");
        DumpHelper.dumpByteBuffer(ByteBuffer.wrap(new byte[] {1}), missing.getPath(), false);
        DumpHelper.dumpByteArray(new byte[] {1}, missing.getPath(), true);
        assertFalse(missing.exists());
    }
}
