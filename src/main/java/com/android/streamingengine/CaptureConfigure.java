/*
 * Lists the video streams to capture and encode, one description each for size, frame rate and
 * bitrate bounds; IStreamingEngine.setVideoEncodeConfigure takes this list.
 */
package com.android.streamingengine;

import java.util.ArrayList;
import java.util.List;

public class CaptureConfigure {
    /**
     * Starts as an empty list, so callers append descriptions instead of assigning a list.
     */
    public List<VideoStreamDescription> videoStreamDescriptions = new ArrayList<>();

    public static class VideoStreamDescription {
        public int width;
        public int height;
        public int frameRate;
        public int maxKbps;
        public int minKbps;

        /**
         * Prints all five fields, for logging a configuration.
         */
        @Override
        public String toString() {
            return "VideoStreamDescription{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    ", maxKbps=" + maxKbps +
                    ", minKbps=" + minKbps +
                    '}';
        }
    }
}
