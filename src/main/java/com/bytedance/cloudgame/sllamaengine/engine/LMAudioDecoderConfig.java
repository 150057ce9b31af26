/*
 * Pairs an audio sample-rate code, an LMConstants AUDIO_SAMPLE_RATE_* value rather than hertz,
 * with a channel count from the constructor.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMAudioDecoderConfig {
  private int mSampleRateHz = LMConstants.AUDIO_SAMPLE_RATE_48KHZ;
  private int mChannels = LMConstants.AUDIO_CHANNELS_STEREO;

  public LMAudioDecoderConfig(int sampleRateHz, int channels) {
    this.mSampleRateHz = sampleRateHz;
    this.mChannels = channels;
  }
}
