/*
 * Receives audio frames: remote ones tagged with their room and user key, and locally recorded
 * ones.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public interface ILMAudioFrameObserver {
  void onRemoteAudioFrame(LMRemoteStreamKey streamIdInfo, LMAudioFrame audioFrame);

  void onRecordAudioFrame(LMAudioFrame audioFrame);
}
