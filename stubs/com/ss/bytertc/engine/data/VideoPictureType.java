// Stands in for the RTC SDK (bytertc): picture type of an encoded video frame.
package com.ss.bytertc.engine.data;

public enum VideoPictureType {
    VIDEO_PICTURE_TYPE_UNKNOWN(0),
    VIDEO_PICTURE_TYPE_I(1),
    VIDEO_PICTURE_TYPE_P(2),
    VIDEO_PICTURE_TYPE_B(3);

    private final int mValue;

    VideoPictureType(int value) {
        mValue = value;
    }

    /**
     * The type with that id; null for any other id.
     */
    public static VideoPictureType fromId(int id) {
        for (VideoPictureType type : values()) {
            if (type.mValue == id) {
                return type;
            }
        }
        return null;
    }
}
