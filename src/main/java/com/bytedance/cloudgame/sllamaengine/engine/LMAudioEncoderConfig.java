/*
 * Mutable audio encoder settings: the no-argument constructor keeps the LMConstants defaults of 48
 * kHz, 16-bit, stereo, 10 ms and Opus, and the five-argument constructor replaces all five.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMAudioEncoderConfig {
  /**
   * mSampleRateHz and mDurationMs hold LMConstants codes, not hertz or milliseconds; their
   * defaults are 4 and 1.
   */
  public int mSampleRateHz = LMConstants.AUDIO_SAMPLE_RATE_48KHZ;
  public int mSampleFormat = LMConstants.AUDIO_SAMPLE_FORMAT_16BIT;
  public int mChannels = LMConstants.AUDIO_CHANNELS_STEREO;
  public int mDurationMs = LMConstants.AUDIO_FRAME_DURATION_10MS;
  public int mCodecId = LMConstants.AUDIO_CODEC_ID_OPUS;

  public LMAudioEncoderConfig() {}

  public LMAudioEncoderConfig(int sampleRateHz, int sampleFormat, int channels,
                              int durationMs, int codecId) {
    this.mSampleRateHz = sampleRateHz;
    this.mSampleFormat = sampleFormat;
    this.mChannels = channels;
    this.mDurationMs = durationMs;
    this.mCodecId = codecId;
  }
}
