/*
 * Callback contract through which the engine reports room, connection, network, stream, media,
 * message, statistics and log events. Remote events carry an LMRemoteStreamKey, and room-level and
 * token events carry an LMLocalStreamKey. The int arguments are bare codes; LMConstants holds
 * groups whose names fit them, such as CONNECTION_STATE_*, NETWORK_TYPE_* and
 * USER_OFFLINE_REASON_*. An implementation is handed to LMEngine.createEngine or newEngine, and
 * those pass it on to the LMEngineImpl constructor. All methods except onTokenWillExpire are
 * abstract, so an implementer must override every one of them.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public interface ILMEngineEventHandler {
  /**
   * LMConstants defines CONNECTION_STATE_* codes numbered from 1 and
   * CONNECTION_STATE_CHANGE_REASON_* codes starting at -1, whose names fit these two parameters.
   */
  void onConnectionStateChanged(LMRemoteStreamKey streamKey, int state, int reason);
  void onNetworkTypeChanged(int type);

  void onError(String streamId, int errorCode, int reason);

  void onRoomStateChanged(LMLocalStreamKey streamIdInfo, int state, String stateName);

  void onUserJoined(LMRemoteStreamKey streamIdInfo, int elapsed);

  void onUserLeave(LMRemoteStreamKey streamIdInfo, int reason);

  void onUserPublishStream(LMRemoteStreamKey streamIdInfo, int elapsed);

  void onUserUnPublishStream(LMRemoteStreamKey streamIdInfo, int elapsedTime, int reason);

  void onStreamSubscribed(LMRemoteStreamKey streamIdInfo, int error, LMSubscribeConfig subscribeConfig);

  void onVideoFramePlayStateChanged(LMRemoteStreamKey streamIdInfo, String trackId, int currentState);

  void onFirstRemoteVideoFrameDecoded(LMRemoteStreamKey streamIdInfo, LMVideoFrameInfo videoFrameInfo);

  void onFirstRemoteVideoFrameRendered(LMRemoteStreamKey streamIdInfo, LMVideoFrameInfo videoFrameInfo);

  void onRemoteVideoSizeChanged(LMRemoteStreamKey streamIdInfo, LMVideoFrameInfo videoFrameInfo);

  void onFirstRemoteAudioFrame(LMRemoteStreamKey streamIdInfo, LMAudioFrameInfo audioFrameInfo);

  void onLocalVideoStateChanged(int localVideoState, int error);

  void onFirstLocalVideoFrameCaptured(LMVideoFrameInfo videoFrameInfo);

  void onVideoFrameSendStateChanged(int currentState);

  void onAudioRouteChanged(int routing);

  void onLocalAudioPropertiesReport(LMLocalAudioPropertiesInfo[] audios);

  void onLocalAudioStateChanged(int localAudioState, int error);

  void onFirstLocalAudioFrameCaptured(LMAudioFrameInfo audioFrameInfo);

  void onUserMessageReceived(LMRemoteStreamKey streamIdInfo, String message);

  void onUserBinaryMessageReceived(LMRemoteStreamKey streamIdInfo, byte[] message);

  void onSEIMessageReceived(LMRemoteStreamKey streamIdInfo, byte[] message);

  void onRemoteStreamStats(LMRemoteStreamKey streamIdInfo, RemoteStreamStats stats);

  void onLocalStreamStats(LocalStreamStats stats);

  void onRoomStats(LMRoomStats stats);

  void onLogReport(String logName, String logMessage);

  void onLeaveRoom(LMRoomStats stats);

  /**
   * This is the only callback with a body, which is empty, so an implementer may leave it out and
   * the token event is then ignored.
   */
  default void onTokenWillExpire(LMLocalStreamKey streamIdInfo) {}
}
