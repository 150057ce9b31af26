/*
 * Callback that hands audio frames to a consumer, one call per frame.
 */
package com.android.streamingengine.Bytedance;

import com.android.streamingengine.AudioFrameCapture.GameAudioFrame;

public interface GameAudioSink {
    void onAudioFrame(GameAudioFrame frame);
}
