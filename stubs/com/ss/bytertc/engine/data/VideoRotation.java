// Stands in for the RTC SDK (bytertc): rotation of a video frame in degrees.
package com.ss.bytertc.engine.data;

public enum VideoRotation {
    VIDEO_ROTATION_0(0),
    VIDEO_ROTATION_90(90),
    VIDEO_ROTATION_180(180),
    VIDEO_ROTATION_270(270);

    private final int mValue;

    VideoRotation(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * The rotation of that many degrees; null for any other value.
     */
    public static VideoRotation fromId(int id) {
        for (VideoRotation rotation : values()) {
            if (rotation.mValue == id) {
                return rotation;
            }
        }
        return null;
    }
}
