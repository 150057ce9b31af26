/*
 * Static debug helpers that write raw frame data to a file path, either appending or overwriting.
 * Byte buffers and arrays are written with plain java.io streams, while hardware buffers are
 * handed to YuvUtils. I/O failures are printed and swallowed, so callers get no error signal.
 */
package com.android.streamingengine.Bytedance;

import android.hardware.HardwareBuffer;

import com.android.cloudgame.utils.YuvUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DumpHelper {

    public static void dumpHardwareBuffer(HardwareBuffer hardwareBuffer,String filename, boolean append)
    {
        YuvUtils.dumpHardwareBuffer(hardwareBuffer, filename, append);
    }

    /**
     * Writes the bytes between the buffer's position and limit; the channel write advances the
     * caller's buffer position, so reset it before dumping the same buffer again.
     */
    public static void dumpByteBuffer(ByteBuffer byteBuffer, String filename, boolean append)
    {
        File file = new File(filename);
        FileChannel wChannel = null;
        try {
            wChannel = new FileOutputStream(file, append).getChannel();
            wChannel.write(byteBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the channel also closes the FileOutputStream it came from, so no separate
            // stream close is needed.
            if (null != wChannel) {
                try {
                    wChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void dumpByteArray(byte[] byteBuffer, String filename, boolean append)
    {
        File file = new File(filename);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, append);
            outputStream.write(byteBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
