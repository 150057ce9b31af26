package com.bytedance.cloudgame.sllamaengine.engine;

/**
 * There is no constructor, so every field is 0 until set.
 */
public class LMAudioFrameInfo {
  /**
   * sampleRate, channels and frameDurationMs hold LMConstants codes (4 is 48 kHz, 1 is 10 ms), as
   * in LMAudioEncoderConfig; bitsPerSample and frameBytes are plain numbers.
   */
  public int sampleRate;
  public int channels;
  public int bitsPerSample;
  public int frameBytes;
  public int frameDurationMs;
}
