// Stands in for the RTC SDK (bytertc): pixel formats of its video frames.
package com.ss.bytertc.engine.data;

public enum VideoPixelFormat {
    I420,
    NV12,
    NV21,
    RGBA,
    TEXTURE_2D,
    TEXTURE_OES
}
