package com.bytedance.cloudplay.bytemsgsdk.util;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.UUID;

public class Utils {

    public static String generateId() {
        // A random UUID string, unique in practice.
        return UUID.randomUUID().toString();
    }

    /**
     * The memory file's descriptor, duplicated, so the reader holds its own.
     */
    public static ParcelFileDescriptor getParcelFileDesc(MemoryFile memoryFile) throws IOException {
        // The caller owns the duplicate and closes it apart from the memory file's own descriptor.
        return ParcelFileDescriptor.dup(memoryFile.getFileDescriptor());
    }
}
