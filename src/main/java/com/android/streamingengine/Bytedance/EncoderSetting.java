/*
 * Holds one video encoder configuration as public mutable fields, filled by whichever constructor
 * matches the settings at hand. Fields a constructor does not touch keep the defaults declared
 * below, for example 1080 by 1920 with zero bitrate, frame rate and QP bounds.
 */
package com.android.streamingengine.Bytedance;

import java.util.List;
import java.util.Objects;

public class EncoderSetting {

    public int width = 1080;
    public int height = 1920;
    public int bitrate = 0;
    public int max_fps = 0;
    public int min_qp = 0;
    public int max_qp = 0;
    public VideoEncoderType encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_UNKNOWN;
    public boolean force_keyframe = false;
    public List<List<Object>> mVpaasParameter = null;
    /**
     * The codec string must match exactly and case-sensitively: "H.265" or "H.264" select a codec,
     * while null, "h264" or any other text leave encoder_type unknown.
     */
    public EncoderSetting(String codec_type,List<List<Object>> vpaasPar,boolean keyframe){

        if (Objects.equals(codec_type, "H.265")) {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_H265;
        } else if (Objects.equals(codec_type, "H.264")) {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_H264;
        } else {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_UNKNOWN;
        }
        mVpaasParameter = vpaasPar;
        this.force_keyframe = keyframe;
    }

    public EncoderSetting(boolean keyframe)
    {
        this.force_keyframe = keyframe;
    }


    public EncoderSetting(int bitrate){
        this.bitrate = bitrate;
    }

    /**
     * Sets only size, bitrate and frame rate; min_qp and max_qp stay 0 and the codec stays
     * unknown.
     */
    public EncoderSetting(int width,int height,int bitrate,int maxfps){
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.max_fps = maxfps;
    }

    public EncoderSetting(int width,int height,int bitrate,int maxfps,int min_qp,int max_qp,String codec_type)
    {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.max_fps = maxfps;
        this.min_qp = min_qp;
        this.max_qp = max_qp;

        if (Objects.equals(codec_type, "H.265")) {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_H265;
        } else if (Objects.equals(codec_type, "H.264")) {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_H264;
        } else {
            this.encoder_type = VideoEncoderType.VIDEO_PICTURE_TYPE_UNKNOWN;
        }
    }

    /**
     * These mutators are package-private, so only classes in this package can adjust a setting
     * after construction.
     */
    void setResolution(int width,int height)
    {
        this.width = width;
        this.height = height;
    }

    void setMaxFps(int max_fps)
    {
        this.max_fps = max_fps;
    }
}
