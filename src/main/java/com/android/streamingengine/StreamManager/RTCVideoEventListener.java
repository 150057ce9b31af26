/*
 * Marker interface with no methods, passed to IStreamingEngine.setRTCVideoEventListener.
 */
package com.android.streamingengine.StreamManager;

public interface RTCVideoEventListener {
}
