/*
 * Holds seven long values tied to one captured frame: an id, five time points whose names end in
 * Us, and a frame index. The constructor copies each argument into a public, mutable field with no
 * checks.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class CapFrameInfo {
  public long mSeiDetectId;
  public long mPodRecvDetectUs;
  public long mPodCapFrameUs;
  public long mPodPushFrameUs;
  public long mPodRgb2YuvBeginUs;
  public long mPodRgb2YuvEndUs;
  public long mPodCapFrameIndex;

  public CapFrameInfo(long seiDetectId, long podRecvDetectUs, long podCapFrameUs, long podPushFrameUs, long podRgb2YuvBeginUs, long podRgb2YuvEndUs, long podCapFrameIndex) {
    mSeiDetectId = seiDetectId;
    mPodRecvDetectUs = podRecvDetectUs;
    mPodCapFrameUs = podCapFrameUs;
    mPodPushFrameUs = podPushFrameUs;
    mPodRgb2YuvBeginUs = podRgb2YuvBeginUs;
    mPodRgb2YuvEndUs = podRgb2YuvEndUs;
    mPodCapFrameIndex = podCapFrameIndex;
  }
}
