/*
 * Describes one room: room and user ids, a provider string and extra info, all set by the
 * constructor; LMServerConfig holds an array of these.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMRoom {
  public String mRoomId;
  public String mUserId;
  public String mProvider;
  public String mExtraInfo;

  public LMRoom(String roomId, String userId, String provider, String extraInfo) {
    this.mRoomId = roomId;
    this.mUserId = userId;
    this.mProvider = provider;
    this.mExtraInfo = extraInfo;
  }
}
