/*
 * Width and height of a video frame, with a toString that prints both for logs.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMVideoFrameInfo {
  public int width;
  public int height;

  public LMVideoFrameInfo(int width, int height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public String toString() {
    return "LMVideoFrameInfo{width=" + width + ", height=" + height + "}";
  }
}
