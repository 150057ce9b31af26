/*
 * Contract for a video frame source that delivers frames to the IFrameAvailableListener given to
 * init, with start and stop around capture. The remaining methods adjust encoder settings, output
 * size, rotation and sharpening, test a frame for blackness, or hand over a HWDeviceContext and a
 * StreamStatistics.
 */
package com.android.streamingengine.StreamManager;

import android.content.Context;

import com.android.cloudgame.statistics.StreamStatistics;
import com.android.streamingengine.Bytedance.EncoderSetting;
import com.android.streamingengine.Bytedance.GameVideoFrame;
import com.android.streamingengine.Bytedance.HWDeviceContext;

public interface IFrameCapture {
    void getHwContext(HWDeviceContext ctx);

    void enableSharpen(boolean enable, String parm);

    boolean isBlackFrame(GameVideoFrame videoFrame);

    boolean init(Context context, IFrameAvailableListener frameAvailableListener);

    void start();

    void stop();

    void setEncoderParameter(EncoderSetting encoderSetting);

    void changeOversize(int width, int height, int crop_mode, boolean fix_orientation);

    boolean updateResolution(int width, int height);

    boolean isEnableRotation();

    void enableRotation(boolean enable);

    void release();

    void fixedRotation(boolean isFixed);

    void setStreamStatistics(StreamStatistics statistics);
}
