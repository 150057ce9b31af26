/*
 * Contract for a streaming engine, as built by EngineFactory. init hands over the context, app id,
 * hardware context, event handler, parameter map and streaming configuration, and unint is its
 * counterpart. Between them, joinRoom and leaveRoom bound a session in which frames are pushed,
 * messages are sent, and local or remote audio and video are muted. Other methods change encoding,
 * rotation, SEI and runtime parameters and register audio and video listeners, while callFun
 * reaches functions by name with an argument array.
 */
package com.android.streamingengine.StreamManager;

import android.content.Context;

import com.android.streamingengine.AudioFrameCapture.GameAudioChannel;
import com.android.streamingengine.AudioFrameCapture.GameAudioFrame;
import com.android.streamingengine.AudioFrameCapture.GameAudioSampleRate;
import com.android.streamingengine.Bytedance.GameVideoFrame;
import com.android.streamingengine.Bytedance.HWDeviceContext;
import com.android.streamingengine.CaptureConfigure;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public interface IStreamingEngine {
    int init(Context context, String appId, HWDeviceContext hwDeviceContext, IStreamNodeEventHandler eventHandler, Map<String, Object> parameter, StreamingConfig streamingConfig);

    int unint();

    int joinRoom(String roomId, String token, String uId, boolean autoSubscribe, boolean userCustomVideoEncode);

    int leaveRoom();

    boolean pushVideoFrame(GameVideoFrame videoFrame);

    boolean pushAudioFrame(GameAudioFrame audioFrame);

    long sendMessage(String key, String value, long timestamp);

    int muteLocalVideoStream(boolean mute);

    int muteLocalAudioStream(boolean mute);

    int muteRemoteVideoStream(boolean mute);

    int muteRemoteAudioStream(boolean mute);

    /**
     * Takes descriptions such as those in CaptureConfigure.videoStreamDescriptions, one per
     * stream.
     */
    int setVideoEncodeConfigure(List<CaptureConfigure.VideoStreamDescription> configList);

    int renewToken(String token);

    void setMinRenderFps(int fps);

    void changeRotation(int rotation);

    void setRuntimeParameters(JSONObject parameter);

    long sendBinaryMessage(String key, byte[] value);

    void setSeiInfo(String seiInfo);

    void setRTCAudioEventListener(RTCAudioEventListener rtcAudioEventListener, GameAudioChannel gameAudioChannel, GameAudioSampleRate gameAudioSampleRate);

    void setRTCVideoEventListener(RTCVideoEventListener rtcVideoEventListener);

    void publish(boolean switchOn);

    void enableAutoSubscribe(boolean autoSub);

    long callFun(String funcName, Object[] params);
}
