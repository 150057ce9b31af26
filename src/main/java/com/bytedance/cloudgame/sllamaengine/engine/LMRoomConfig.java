/*
 * Three per-room switches: automatic publishing, and automatic subscription to audio and to video
 * separately; the constructor takes them in that order.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMRoomConfig {
  public boolean mIsAutoPublish;
  public boolean mIsAutoSubscribeAudio;
  public boolean mIsAutoSubscribeVideo;

  public LMRoomConfig(boolean isAutoPublish, boolean isAutoSubscribeAudio, boolean isAutoSubscribeVideo) {
    this.mIsAutoPublish = isAutoPublish;
    this.mIsAutoSubscribeAudio = isAutoSubscribeAudio;
    this.mIsAutoSubscribeVideo = isAutoSubscribeVideo;
  }
}
