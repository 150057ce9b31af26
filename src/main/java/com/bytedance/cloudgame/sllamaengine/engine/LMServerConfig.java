/*
 * Gathers what a server-side engine session is set up with: account, product, game, app, device
 * and pod ids, a token, the rooms to join, addresses and port data, a timeout, a mode, pre-join
 * room info, and the AB label's llama JSON. The constructor copies its seventeen arguments into
 * the public fields of the same names.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMServerConfig {
  /**
   * Inner port range: [0] is the first port, [1] the last.
   */
  public int[] mInnerPorts;
  public String mToken;
  public String mAccountId;
  public String mProductId;
  public String mGameId;
  public String mAppId;
  public String mDeviceId;
  public String mPodId;
  public LMRoom[] mRooms;
  public String mIdcName;
  public int mTimeoutMs;
  public String mIp;
  public int[] mPorts;
  /**
   * JSON text of the AB label's "llama" object.
   */
  public String mAbConfig;
  public int mMode;
  public String mClientIp;
  public String mPreJoinRoomInfo;

  public LMServerConfig(int[] innerPorts, String token, String accountId, String productId,
                        String gameId, String appId, String deviceId, String podId, LMRoom[] rooms,
                        String idcName, int timeoutMs, String ip, int[] ports, String abConfig,
                        int mode, String clientIp, String preJoinRoomInfo) {
    // Both port arrays and the rooms array are kept by reference, so later changes the caller
    // makes to them show up here.
    this.mInnerPorts = innerPorts;
    this.mToken = token;
    this.mAccountId = accountId;
    this.mProductId = productId;
    this.mGameId = gameId;
    this.mAppId = appId;
    this.mDeviceId = deviceId;
    this.mPodId = podId;
    this.mRooms = rooms;
    this.mIdcName = idcName;
    this.mTimeoutMs = timeoutMs;
    this.mIp = ip;
    this.mPorts = ports;
    this.mAbConfig = abConfig;
    this.mMode = mode;
    this.mClientIp = clientIp;
    this.mPreJoinRoomInfo = preJoinRoomInfo;
  }
}
