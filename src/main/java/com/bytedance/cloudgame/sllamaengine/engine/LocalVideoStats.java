/*
 * Local video stream statistics: input, encoder output and sent frame rates, bitrates, loss rate,
 * round-trip time, encoded size and frame count, codec type and a PSNR flag.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LocalVideoStats {
  public float sentKBitrate;
  public int inputFrameRate;
  public int sentFrameRate;
  public int encoderOutputFrameRate;
  public int statsInterval;
  public float videoLossRate;
  public int rtt;
  public int encodedBitrate;
  public int encodedFrameWidth;
  public int encodedFrameHeight;
  public int encodedFrameCount;
  public int codecType;
  public boolean isPSNROn;
}
