/*
 * Local audio stream statistics: loss rate, send bitrate, record and sent sample rates, channel
 * count, round-trip time and report interval.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LocalAudioStats {
  public float audioLossRate;
  public float sendKBitrate;
  public int recordSampleRate;
  public int statsInterval;
  public int rtt;
  public int numChannels;
  public int sentSampleRate;
}
