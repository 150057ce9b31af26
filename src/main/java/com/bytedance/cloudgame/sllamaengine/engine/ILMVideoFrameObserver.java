/*
 * Receives video frames: local ones, and remote ones tagged with their room and user key.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public interface ILMVideoFrameObserver {
  void onLocalVideoFrame(LMVideoFrame videoFrame);

  void onRemoteVideoFrame(LMRemoteStreamKey streamIdInfo, LMVideoFrame videoFrame);
}
