/*
 * Pairs the local audio and video statistics of one stream report.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LocalStreamStats {
  public LocalAudioStats audioStats;
  public LocalVideoStats videoStats;
}
