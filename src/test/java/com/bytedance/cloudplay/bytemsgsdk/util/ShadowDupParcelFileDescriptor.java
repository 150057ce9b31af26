package com.bytedance.cloudplay.bytemsgsdk.util;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/**
 * Robolectric's dup(FileDescriptor) copies the file's bytes into a new file, so a reader never sees
 * later writes. This one opens the same file again, as dup(2) does on a device.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowDupParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor orig) throws IOException {
        try {
            // Reads the private int descriptor number out of FileDescriptor by reflection.
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            // Opening /proc/self/fd/N gives a new descriptor on the same file, so it sees later
            // writes. Unlike dup(2), it has its own file offset. This path exists only on Linux.
            RandomAccessFile file = new RandomAccessFile("/proc/self/fd/" + fd.getInt(orig), "rw");
            return new ParcelFileDescriptor(file.getFD());
        } catch (ReflectiveOperationException e) {
            // Reflection failures are thrown as IOException, the only checked exception dup
            // declares.
            throw new IOException(e);
        }
    }
}
