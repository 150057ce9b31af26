/*
 * Stands in for the native streaming engine and its media server: the engines of this process
 * that join the same room id are that room's users, and this class routes between them only.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LMEngineImpl extends LMEngine {
  /**
   * Room id to the engines in it. Guards every engine's room, published and first-frame state.
   * Callbacks run on the calling thread, after the lock is released, in the order of the room.
   */
  private static final Map<String, List<LMEngineImpl>> mRooms = new HashMap<>();

  private final ILMEngineEventHandler mHandler;

  private LMLocalStreamKey mLocalKey = null;
  private volatile LMServerConfig mServerConfig = null;
  private int mPublished = 0;
  private boolean mFirstVideoFrameSent = false;
  // user ids whose first video / audio frame this engine has had
  private final Set<String> mVideoFrom = new HashSet<>();
  private final Set<String> mAudioFrom = new HashSet<>();

  private volatile String mRuntimeParameters = null;
  private volatile ILMVideoFrameObserver mVideoObserver = null;
  private volatile ILMAudioFrameObserver mAudioObserver = null;
  private volatile int mVideoRenderType = LMConstants.VIDEO_RENDER_TYPE_EXTERNAL;
  private volatile int mAudioRenderType = LMConstants.AUDIO_RENDER_TYPE_EXTERNAL;
  private volatile int mVideoSourceType = LMConstants.VIDEO_SOURCE_TYPE_EXTERNAL;
  private volatile int mAudioSourceType = LMConstants.AUDIO_SOURCE_TYPE_EXTERNAL;
  private volatile LMVideoEncoderConfig mVideoEncoderConfig = null;
  private volatile LMAudioEncoderConfig mAudioEncoderConfig = new LMAudioEncoderConfig();
  private volatile LMAudioDecoderConfig mAudioDecoderConfig = null;
  private volatile int mCaptureVolume = 100;
  private volatile int mPlaybackVolume = 100;

  public LMEngineImpl(Context context, LMEngineConfig engineConfig, ILMEngineEventHandler handler, String reportCallMetaData) {
    mHandler = handler;
  }

  public static String getSDKVersion() {
    return "1.0.0-local";
  }

  // What the engine was given, for the side that plays the other end.
  public ILMEngineEventHandler getEventHandler() { return mHandler; }
  public LMServerConfig getServerConfig() { return mServerConfig; }
  public String getRuntimeParameters() { return mRuntimeParameters; }
  public LMVideoEncoderConfig getVideoEncoderConfig() { return mVideoEncoderConfig; }
  public LMAudioEncoderConfig getAudioEncoderConfig() { return mAudioEncoderConfig; }
  public LMAudioDecoderConfig getAudioDecoderConfig() { return mAudioDecoderConfig; }
  public ILMVideoFrameObserver getVideoFrameObserver() { return mVideoObserver; }
  public ILMAudioFrameObserver getAudioFrameObserver() { return mAudioObserver; }

  @Override
  protected void doDestroy() {
    leaveRoom(mLocalKey);
  }

  @Override
  public int setRuntimeParameters(String parameters) {
    mRuntimeParameters = parameters;
    return 0;
  }

  @Override
  public int registerVideoFrameObserver(ILMVideoFrameObserver videoFrameObserver) {
    mVideoObserver = videoFrameObserver;
    return 0;
  }

  @Override
  public int registerAudioFrameObserver(ILMAudioFrameObserver audioFrameObserver) {
    mAudioObserver = audioFrameObserver;
    return 0;
  }

  @Override
  public int setVideoRenderType(int renderType) {
    mVideoRenderType = renderType;
    return 0;
  }

  @Override
  public int setAudioRenderType(int renderType) {
    mAudioRenderType = renderType;
    return 0;
  }

  @Override
  public int setVideoSourceType(int sourceType) {
    mVideoSourceType = sourceType;
    return 0;
  }

  @Override
  public int setAudioSourceType(int sourceType) {
    mAudioSourceType = sourceType;
    return 0;
  }

  /**
   * Returns COMMON_STATE_ERROR while this engine is already in a room.
   */
  @Override
  public int joinRoom(LMLocalStreamKey streamIdInfo, LMRoomConfig roomConfig, LMServerConfig connectionConfig) {
    List<LMEngineImpl> others;
    List<LMRemoteStreamKey> otherKeys = new ArrayList<>();
    synchronized (mRooms) {
      if (mLocalKey != null) {
        return LMConstants.COMMON_STATE_ERROR;
      }
      List<LMEngineImpl> room = mRooms.computeIfAbsent(streamIdInfo.roomId, k -> new ArrayList<>());
      others = new ArrayList<>(room);
      for (LMEngineImpl other : others) {
        otherKeys.add(other.remoteKeyLocked());
      }
      room.add(this);
      mLocalKey = streamIdInfo;
      mServerConfig = connectionConfig;
    }
    mHandler.onRoomStateChanged(streamIdInfo, LMConstants.ROOM_STATE_CHANGED_JOIN_ROOM, "{\"elapsed\":0,\"join_type\":0}");
    LMRemoteStreamKey key = new LMRemoteStreamKey(streamIdInfo.roomId, streamIdInfo.userId);
    for (int i = 0; i < others.size(); i++) {
      others.get(i).mHandler.onUserJoined(key, 0);
      mHandler.onUserJoined(otherKeys.get(i), 0);
    }
    return 0;
  }

  /**
   * Leaves the room this engine is in, whatever key is given; 0 also when it is in none.
   */
  @Override
  public int leaveRoom(LMLocalStreamKey streamIdInfo) {
    LMRemoteStreamKey key;
    List<LMEngineImpl> others;
    synchronized (mRooms) {
      others = othersLocked();
      if (others == null) {
        return 0;
      }
      key = remoteKeyLocked();
      dropStreamsLocked(others, LMConstants.MEDIA_STREAM_TYPE_BOTH);
      mPublished = 0;
      mVideoFrom.clear();
      mAudioFrom.clear();
      List<LMEngineImpl> room = mRooms.get(mLocalKey.roomId);
      room.remove(this);
      if (room.isEmpty()) {
        mRooms.remove(mLocalKey.roomId);
      }
      mLocalKey = null;
    }
    for (LMEngineImpl other : others) {
      other.mHandler.onUserLeave(key, LMConstants.USER_OFFLINE_REASON_QUIT);
    }
    return 0;
  }

  @Override
  public int sendUserMessage(LMRemoteStreamKey streamIdInfo, String message, int messageMode) {
    LMEngineImpl to;
    LMRemoteStreamKey from;
    synchronized (mRooms) {
      to = userLocked(streamIdInfo.userId);
      from = remoteKeyLocked();
    }
    if (to == null) {
      return -1;
    }
    to.mHandler.onUserMessageReceived(from, message);
    return 0;
  }

  @Override
  public int sendUserBinaryMessage(LMRemoteStreamKey streamIdInfo, byte[] message, int messageMode) {
    LMEngineImpl to;
    LMRemoteStreamKey from;
    synchronized (mRooms) {
      to = userLocked(streamIdInfo.userId);
      from = remoteKeyLocked();
    }
    if (to == null) {
      return -1;
    }
    to.mHandler.onUserBinaryMessageReceived(from, message);
    return 0;
  }

  /**
   * Each other user of the room gets onSEIMessageReceived; COMMON_STATE_ERROR outside a room.
   */
  @Override
  public int sendSEIMessage(byte[] message, int messageMode) {
    LMRemoteStreamKey from;
    List<LMEngineImpl> others;
    synchronized (mRooms) {
      others = othersLocked();
      if (others == null) {
        return LMConstants.COMMON_STATE_ERROR;
      }
      from = remoteKeyLocked();
    }
    for (LMEngineImpl other : others) {
      other.mHandler.onSEIMessageReceived(from, message);
    }
    return 0;
  }

  /**
   * Adds the MEDIA_STREAM_TYPE bits to the published ones; while in a room the others get
   * onUserPublishStream(key, mediaType).
   */
  @Override
  public int publishStream(int mediaType) {
    LMRemoteStreamKey key;
    List<LMEngineImpl> others;
    synchronized (mRooms) {
      mPublished |= mediaType;
      others = othersLocked();
      if (others == null) {
        return 0;
      }
      key = remoteKeyLocked();
    }
    for (LMEngineImpl other : others) {
      other.mHandler.onUserPublishStream(key, mediaType);
    }
    return 0;
  }

  /**
   * A stream published again later gives its first-frame callbacks again.
   */
  @Override
  public int unpublishStream(int mediaType) {
    LMRemoteStreamKey key;
    List<LMEngineImpl> others;
    synchronized (mRooms) {
      mPublished &= ~mediaType;
      others = othersLocked();
      if (others == null) {
        return 0;
      }
      key = remoteKeyLocked();
      dropStreamsLocked(others, mediaType);
    }
    for (LMEngineImpl other : others) {
      other.mHandler.onUserUnPublishStream(key, mediaType, LMConstants.STREAM_REMOVE_REASON_UNPUBLISH);
    }
    return 0;
  }

  /**
   * Every user gets every published stream, so subscribing changes nothing.
   */
  @Override
  public int subscribeStream(LMRemoteStreamKey streamIdInfo, int mediaType) {
    return 0;
  }

  @Override
  public int unsubscribeStream(LMRemoteStreamKey streamIdInfo, int mediaType) {
    return 0;
  }

  @Override
  public int pauseAllSubscribedStream(String subscribeType, int mediaType) {
    return 0;
  }

  @Override
  public int resumeAllSubscribedStream(String subscribeType, int mediaType) {
    return 0;
  }

  /**
   * 0 in a room (the frame goes out only while video is published), COMMON_STATE_ERROR outside.
   * Every receiver gets the same frame object.
   */
  @Override
  public int pushExternalVideoFrame(LMVideoFrame frame) {
    LMRemoteStreamKey key;
    List<LMEngineImpl> others;
    List<LMEngineImpl> firsts = new ArrayList<>();
    boolean firstSent;
    synchronized (mRooms) {
      others = othersLocked();
      if (others == null) {
        return LMConstants.COMMON_STATE_ERROR;
      }
      if ((mPublished & LMConstants.MEDIA_STREAM_TYPE_VIDEO) == 0) {
        return 0;
      }
      key = remoteKeyLocked();
      firstSent = !mFirstVideoFrameSent;
      mFirstVideoFrameSent = true;
      for (LMEngineImpl other : others) {
        if (other.mVideoFrom.add(key.userId)) {
          firsts.add(other);
        }
      }
    }
    if (firstSent) {
      mHandler.onVideoFrameSendStateChanged(LMConstants.FIRST_FRAME_SEND_STATE_SENT);
    }
    for (LMEngineImpl other : others) {
      if (firsts.contains(other)) {
        other.mHandler.onFirstRemoteVideoFrameDecoded(key, new LMVideoFrameInfo(frame.getWidth(), frame.getHeight()));
      }
      ILMVideoFrameObserver observer = other.mVideoObserver;
      if (observer != null) {
        observer.onRemoteVideoFrame(key, frame);
      }
    }
    return 0;
  }

  /**
   * Copied into an LMVideoFrame and sent as one.
   */
  @Override
  public int pushExternalVideoFrame(VideoFrameData frame) {
    LMVideoFrame videoFrame = new LMVideoFrame(frame.pixelFormat, frame.bufferType);
    videoFrame.setWidth(frame.width);
    videoFrame.setHeight(frame.height);
    videoFrame.setRotation(frame.rotation);
    videoFrame.setMirror(frame.mirror);
    videoFrame.setTimeStampMs(frame.timestampMs);
    videoFrame.setGLSync(frame.gpuFence);
    for (int i = 0; frame.planeData != null && i < frame.numberOfPlanes; i++) {
      videoFrame.setPlaneData(i, frame.planeData[i]);
      videoFrame.setPlaneStride(i, frame.planeStride[i]);
    }
    videoFrame.setEGLContext(frame.eglContext);
    videoFrame.setTextureId(frame.textureId);
    if (frame.textureMatrix != null) {
      videoFrame.setTextureMatrix(frame.textureMatrix);
    }
    videoFrame.setCapInfo(frame.capInfo);
    return pushExternalVideoFrame(videoFrame);
  }

  /**
   * Like pushExternalVideoFrame for audio: each receiver first gets onFirstRemoteAudioFrame with
   * the info of this engine's audio encoder config, then its observer a new LMAudioFrame(data).
   */
  @Override
  public int pushExternalAudioFrame(byte[] data, long timestampMs) {
    LMRemoteStreamKey key;
    List<LMEngineImpl> others;
    List<LMEngineImpl> firsts = new ArrayList<>();
    synchronized (mRooms) {
      others = othersLocked();
      if (others == null) {
        return LMConstants.COMMON_STATE_ERROR;
      }
      if ((mPublished & LMConstants.MEDIA_STREAM_TYPE_AUDIO) == 0) {
        return 0;
      }
      key = remoteKeyLocked();
      for (LMEngineImpl other : others) {
        if (other.mAudioFrom.add(key.userId)) {
          firsts.add(other);
        }
      }
    }
    LMAudioEncoderConfig config = mAudioEncoderConfig;
    LMAudioFrameInfo info = new LMAudioFrameInfo();
    info.sampleRate = config.mSampleRateHz;
    info.channels = config.mChannels;
    info.bitsPerSample = config.mSampleFormat == LMConstants.AUDIO_SAMPLE_FORMAT_16BIT ? 16 : 0;
    info.frameBytes = data.length;
    info.frameDurationMs = config.mDurationMs;
    for (LMEngineImpl other : others) {
      if (firsts.contains(other)) {
        other.mHandler.onFirstRemoteAudioFrame(key, info);
      }
      ILMAudioFrameObserver observer = other.mAudioObserver;
      if (observer != null) {
        observer.onRemoteAudioFrame(key, new LMAudioFrame(data));
      }
    }
    return 0;
  }

  @Override
  public int setVideoEncoderConfig(LMVideoEncoderConfig videoEncoderConfig) {
    mVideoEncoderConfig = videoEncoderConfig;
    return 0;
  }

  @Override
  public int setAudioEncoderConfig(LMAudioEncoderConfig audioEncoderConfig) {
    mAudioEncoderConfig = audioEncoderConfig;
    return 0;
  }

  @Override
  public int setAudioDecoderConfig(LMAudioDecoderConfig audioDecoderConfig) {
    mAudioDecoderConfig = audioDecoderConfig;
    return 0;
  }

  // No camera, microphone or screen here: the capture, canvas and render calls do nothing.
  @Override
  public int setRemoteVideoCanvas(LMRemoteStreamKey streamIdInfo, LMVideoCanvas videoCanvas) {
    return 0;
  }

  @Override
  public int setLocalVideoCanvas(LMVideoCanvas videoCanvas) {
    return 0;
  }

  @Override
  public int setLocalVideoCanvasMirrorMode(int mirrorMode) {
    return 0;
  }

  @Override
  public boolean checkCameraIsExist(int cameraId) {
    return false;
  }

  @Override
  public int setVideoCaptureConfig(LMVideoCaptureConfig videoCaptureConfig) {
    return 0;
  }

  @Override
  public int switchCamera(int cameraId) {
    return 0;
  }

  @Override
  public int startVideoCapture() {
    return 0;
  }

  @Override
  public void stopVideoCapture() {
  }

  @Override
  public int setAudioCaptureConfig(LMAudioCaptureConfig audioCaptureConfig) {
    return 0;
  }

  @Override
  public int startAudioCapture() {
    return 0;
  }

  @Override
  public void stopAudioCapture() {
  }

  @Override
  public int setLocalAudioCaptureVolume(int volume) {
    mCaptureVolume = volume;
    return 0;
  }

  @Override
  public int getLocalAudioCaptureVolume() {
    return mCaptureVolume;
  }

  @Override
  public int setRemoteAudioPlaybackVolume(int volume) {
    mPlaybackVolume = volume;
    return 0;
  }

  @Override
  public int getRemoteAudioPlaybackVolume() {
    return mPlaybackVolume;
  }

  // The helpers below run with mRooms held.

  // The other engines in this engine's room, or null when it is in none.
  private List<LMEngineImpl> othersLocked() {
    if (mLocalKey == null) {
      return null;
    }
    List<LMEngineImpl> others = new ArrayList<>(mRooms.get(mLocalKey.roomId));
    others.remove(this);
    return others;
  }

  private LMRemoteStreamKey remoteKeyLocked() {
    return mLocalKey == null ? null : new LMRemoteStreamKey(mLocalKey.roomId, mLocalKey.userId);
  }

  // Another engine of this engine's room with that user id, or null.
  private LMEngineImpl userLocked(String userId) {
    List<LMEngineImpl> others = othersLocked();
    if (others != null) {
      for (LMEngineImpl other : others) {
        if (other.mLocalKey.userId.equals(userId)) {
          return other;
        }
      }
    }
    return null;
  }

  // Ends the given streams of this engine: their next frames are first frames again.
  private void dropStreamsLocked(List<LMEngineImpl> others, int mediaType) {
    if ((mediaType & LMConstants.MEDIA_STREAM_TYPE_VIDEO) != 0) {
      mFirstVideoFrameSent = false;
    }
    for (LMEngineImpl other : others) {
      if ((mediaType & LMConstants.MEDIA_STREAM_TYPE_VIDEO) != 0) {
        other.mVideoFrom.remove(mLocalKey.userId);
      }
      if ((mediaType & LMConstants.MEDIA_STREAM_TYPE_AUDIO) != 0) {
        other.mAudioFrom.remove(mLocalKey.userId);
      }
    }
  }
}
