/*
 * Empty type with no fields, passed to IFrameCapture.getHwContext and IStreamingEngine.init.
 */
package com.android.streamingengine.Bytedance;

public class HWDeviceContext {
}
