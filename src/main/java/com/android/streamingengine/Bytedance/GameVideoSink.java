/*
 * Callback that hands video frames to a consumer, one call per frame.
 */
package com.android.streamingengine.Bytedance;

public interface GameVideoSink {
    void onFrame(GameVideoFrame frame);
}
