/*
 * Abstract public API of the media engine, with static factories that build the only concrete type
 * shown, LMEngineImpl. createEngine and destroyEngine manage one shared instance under the class
 * lock. newEngine instead returns a fresh engine that nothing here keeps, so only the caller can
 * tear it down through destroy. Both teardown paths run the subclass's doDestroy and then request
 * garbage collection. The abstract methods cover room membership, messages, publishing and
 * subscribing, external frames, encoder and decoder settings, canvases, capture and volume, and
 * most of them return an int.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import android.content.Context;

public abstract class LMEngine {
  /**
   * Shared instance for createEngine and destroyEngine. It is read and written only inside static
   * synchronized methods, so those calls are serialized on the class.
   */
  private static LMEngineImpl mInstance = null;
  protected static final String TAG = "LlamaEngine";

  /**
   * The arguments are used only when no instance exists; later calls return the existing engine
   * and ignore new arguments. If the constructor throws, the stack trace is printed, null is
   * returned and the next call tries again.
   */
  public synchronized static LMEngine createEngine(Context context, LMEngineConfig engineConfig, ILMEngineEventHandler handler, String reportCallMetaData) {
    if (mInstance == null) {
      try {
        mInstance = new LMEngineImpl(context, engineConfig, handler, reportCallMetaData);
      } catch (Exception e) {
        e.printStackTrace();
        mInstance = null;
      }
    }
    return mInstance;
  }

  /**
   * Does nothing when no instance exists. Clearing the field after doDestroy lets a later
   * createEngine build a new engine.
   */
  public synchronized static void destroyEngine() {
    if (mInstance != null) {
      mInstance.doDestroy();
      mInstance = null;
      System.gc();
    }
  }

  /**
   * Builds a new engine on each call without storing it in mInstance, so destroyEngine does not
   * reach it. Returns null if construction throws.
   */
  public synchronized static LMEngine newEngine(Context context, LMEngineConfig engineConfig, ILMEngineEventHandler handler, String reportCallMetaData) {
    LMEngineImpl engine = null;
    try {
      engine = new LMEngineImpl(context, engineConfig, handler, reportCallMetaData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return engine;
  }

  /**
   * Runs the subclass teardown and then requests garbage collection. Unlike the static factories,
   * this method is not synchronized.
   */
  public void destroy() {
    doDestroy();
    System.gc();
  }

  protected abstract void doDestroy();

  public static String getSDKVersion() {
    // Delegates to a static method of LMEngineImpl, so no engine instance is needed.
    return LMEngineImpl.getSDKVersion();
  }

  abstract public int setRuntimeParameters(String parameters);

  public abstract int registerVideoFrameObserver(ILMVideoFrameObserver videoFrameObserver);

  public abstract int registerAudioFrameObserver(ILMAudioFrameObserver audioFrameObserver);

  public abstract int setVideoRenderType(int renderType);

  public abstract int setAudioRenderType(int renderType);

  public abstract int setVideoSourceType(int sourceType);

  public abstract int setAudioSourceType(int sourceType);

  public abstract int joinRoom(LMLocalStreamKey streamIdInfo, LMRoomConfig roomConfig, LMServerConfig connectionConfig);
  public abstract int leaveRoom(LMLocalStreamKey streamIdInfo);

  public abstract int sendUserMessage(LMRemoteStreamKey streamIdInfo, String message, int messageMode);

  public abstract int sendUserBinaryMessage(LMRemoteStreamKey streamIdInfo, byte[] message, int messageMode);

  public abstract int sendSEIMessage(byte[] message, int messageMode);

  public abstract int publishStream(int mediaType);

  public abstract int unpublishStream(int mediaType);

  public abstract int subscribeStream(LMRemoteStreamKey streamIdInfo, int mediaType);
  public abstract int unsubscribeStream(LMRemoteStreamKey streamIdInfo, int mediaType);
  public abstract int pauseAllSubscribedStream(String subscribeType, int mediaType);
  public abstract int resumeAllSubscribedStream(String subscribeType, int mediaType);

  public abstract int pushExternalVideoFrame(LMVideoFrame frame);
  /**
   * An overload of the push call that takes a VideoFrameData instead of an LMVideoFrame.
   */
  public abstract int pushExternalVideoFrame(VideoFrameData frame);
  public abstract int pushExternalAudioFrame(byte[] data, long timestampMs);

  abstract public int setVideoEncoderConfig(LMVideoEncoderConfig videoEncoderConfig);
  abstract public int setAudioEncoderConfig(LMAudioEncoderConfig audioEncoderConfig);
  abstract public int setAudioDecoderConfig(LMAudioDecoderConfig audioDecoderConfig);

  public abstract int setRemoteVideoCanvas(LMRemoteStreamKey streamIdInfo, LMVideoCanvas videoCanvas);
  public abstract int setLocalVideoCanvas(LMVideoCanvas videoCanvas);

  public abstract int setLocalVideoCanvasMirrorMode(int mirrorMode);

  public abstract boolean checkCameraIsExist(int cameraId);

  public abstract int setVideoCaptureConfig(LMVideoCaptureConfig videoCaptureConfig);

  public abstract int switchCamera(int cameraId);
  public abstract int startVideoCapture();
  public abstract void stopVideoCapture();

  public abstract int setAudioCaptureConfig(LMAudioCaptureConfig audioCaptureConfig);

  public abstract int startAudioCapture();
  public abstract void stopAudioCapture();

  public abstract int setLocalAudioCaptureVolume(int volume);
  public abstract int getLocalAudioCaptureVolume();

  public abstract int setRemoteAudioPlaybackVolume(int volume);
  public abstract int getRemoteAudioPlaybackVolume();
}
