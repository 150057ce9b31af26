/*
 * Encoder settings for one video stream: size, frame rate, bitrate bounds in kbps, codec mode and
 * id codes, and a QP range.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMVideoEncoderConfig {
  public int mWidth;
  public int mHeight;
  public int mFrameRate;
  public int mMaxKbps;
  public int mMinKbps;
  public int mCodecMode;
  public int mCodecId;
  public int mMaxQp;
  public int mMinQp;

  /**
   * codecMode and codecId are LMConstants VIDEO_CODEC_MODE_* and VIDEO_CODEC_ID_* codes.
   */
  public LMVideoEncoderConfig(int width, int height, int frameRate, int maxKbps, int minKbps,
                              int codecMode, int codecId, int maxQp, int minQp) {
    // Each argument is stored as given; the constructor does not check that minKbps and minQp stay
    // at or below their max counterparts.
    this.mWidth = width;
    this.mHeight = height;
    this.mFrameRate = frameRate;
    this.mMaxKbps = maxKbps;
    this.mMinKbps = minKbps;
    this.mCodecMode = codecMode;
    this.mCodecId = codecId;
    this.mMaxQp = maxQp;
    this.mMinQp = minQp;
  }
}
