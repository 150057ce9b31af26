/*
 * Names a remote stream by room and user id, and toString prints both for logs. Equality is by
 * identity, since equals is not overridden.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMRemoteStreamKey {
  public String roomId;
  public String userId;

  public LMRemoteStreamKey(String roomId, String userId) {
    this.roomId = roomId;
    this.userId = userId;
  }

  @Override
  public String toString() {
    return "LMRemoteStreamKey{roomId=" + roomId + ", userId=" + userId + "}";
  }
}
