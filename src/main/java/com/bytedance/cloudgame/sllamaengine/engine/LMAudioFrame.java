/*
 * Wraps one audio frame's bytes; getData returns the stored array itself.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMAudioFrame {
  private byte[] mData;

  public LMAudioFrame(byte[] data) {
    this.mData = data;
  }

  public byte[] getData() {
    return mData;
  }
}
