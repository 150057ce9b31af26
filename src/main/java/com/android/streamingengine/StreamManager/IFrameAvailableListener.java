/*
 * Callback given to IFrameCapture.init; it receives each captured video frame.
 */
package com.android.streamingengine.StreamManager;

import com.android.streamingengine.Bytedance.GameVideoFrame;

public interface IFrameAvailableListener {
    void onFrameAvailable(GameVideoFrame frame);
}
