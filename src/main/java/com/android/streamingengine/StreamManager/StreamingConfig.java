/*
 * Groups the settings of one streaming setup as public mutable fields, plus two nested groups,
 * BizConfig and EngineConfig, that the constructor creates once and the getters hand back. Callers
 * fill it by assigning fields directly, and nothing here checks ranges or ties one field to
 * another. toString turns a chosen subset of the fields into a single line of text.
 */
package com.android.streamingengine.StreamManager;

import java.util.List;

public class StreamingConfig {

    /**
     * A non-static inner class, so every instance is bound to an enclosing StreamingConfig.
     * Outside code needs an outer instance (outer.new BizConfig()) to make one, and getBizConfig
     * already supplies the one built in the constructor.
     */
    public class BizConfig {
        public boolean mIsSupportPb = false;        // 是否支持 PB 回调
        // cloud config
        public String mClientSDKVersion = null;
        public String mPackageId = null;
        public String mDeepLink = null;
        public boolean mRemoteInitedLocation = false;  // 远端是否初始化成功定位

        /**
         * Both coordinates start at 0, which is itself a valid position, so these values alone
         * cannot show whether a location was ever set.
         */
        public double mRemoteInitLongitude = 0;       //定位经度
        public double mRemoteInitLatitude = 0;        //定位纬度
        public boolean mPreLauncher = false;        //是否通过预热模式启动的云手机
        public String mProductId;
        public String mAccountId = null;//云游戏业务侧场景ID
        public long mGameId = 0;        //云游戏业务侧游戏ID
        public String mPlanId = null;//快游戏项目ID
        public String mGameCpTraceId = null;        //游戏CP传入用于打通日志
    }

    /**
     * Also a non-static inner class. None of its string fields has an initializer, so each stays
     * null until assigned.
     */
    public class EngineConfig {
        public String mRoomId;
        public String mPodUserid;
        public String mRtcAppid;
        public String mRtcToken;
        public String mRtcDeviceId;
        public String mRtcBussinessId;
    }

    /**
     * Private and assigned only in the constructor, so the two getters are the only way to reach
     * the nested groups.
     */
    private EngineConfig mEngineConfig;
    private BizConfig mBizConfig;

    /**
     * Builds both nested groups up front, so getBizConfig and getEngineConfig never return null.
     * Neither private field has a setter or is reassigned elsewhere in this class.
     */
    public StreamingConfig() {
        mBizConfig = new BizConfig();
        mEngineConfig = new EngineConfig();
    }

    /**
     * Returns the held instance itself, not a copy, so changes made through it are changes to this
     * config.
     */
    public BizConfig getBizConfig() {
        return mBizConfig;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public int mInitFps = 0;    //初始化帧率
    public int mInitBitrate = 0;
    public boolean mExpectFpsKbps = false;   //使用期望帧率码率
    public int mExCaptureType = 0;
    public int mTargetMinFps = 0;
    public boolean mDisablePushBlackFrame = false;
    public boolean mEnableSharpen = false;
    public String mSharpnessJsonStr = null;
    /**
     * Has no initializer, so it starts false. mContainerEncode below likewise starts null, while
     * mWebVideoCodec starts as the empty string. In toString these two strings print as 'null' and
     * '' respectively.
     */
    public boolean mFullDisplayFlag;
    public String mWebVideoCodec = "";
    public String mContainerEncode;

    public boolean mExpectResolution = false;  //使用期望分辨率
    public int mExpectWidth = 0;
    public int mExpectHeight = 0;

    public boolean mP2PRender = false;// 是否开启边云对比

    /**
     * Defaults to 4, unlike mExCaptureType, which starts at 0.
     */
    public int mCaptureType = 4;
    /**
     * Null until assigned, because the constructor does not create an empty list.
     */
    public List<ClarityInfo> mClarityInfoList = null;   //档位信息
    /**
     * Starts at -1, as do mMaxBitrate and mResolution below.
     */
    public int mInitClarityId = -1;                     //初始档位ID
    public int mMaxBitrate = -1;     //初始最大码率，仅一代BTD1板卡使用
    public int mResolution = -1;     //初始最大分辨率，仅一代BTD1板卡使用
    public boolean mIsBTD2 = false;         //是否使用BTD2板卡


    public String mVpaasConfig;

    public String mRtcAbLabel;

    public String mRtcExpectIDC;

    public String mRtcBussiness;

    public String mRTCDeviceId;

    public String mWebTransportEndPointIp;

    public String mVideoSimulcast;

    /**
     * Starts at 0 by Java's field default, whereas the ICE, p2s and Llama ports further down start
     * at -1.
     */
    public int mWebTransportEndPointPort;

    public int mMinQP = 0;

    public int mMaxQP = 0;

    public String mVideoStandard = "";

    public int mMinBitratePer = 0;

    public int mH265BitratePer = 100;

    public int mPlayoutMinMs = -1;

    public int mPlayoutMaxMs = -1;

    public boolean mCropMode = false;  //用于区分云电脑模式或旧模式，采用旧模式时必须为false

    public boolean mIsFusion = false;           // 是否开启融合编码

    public boolean mIsBybox = false;

    public int mWebTsTimeOut = 5;     //单位s, web ts 模式超时时间， 同rtc超时时间一致，5s

    /**
     * -1 lies outside the 0 to 65535 range of TCP and UDP ports. The same start value is used for
     * mInnerLlamaPortMax and for the ICE and p2s port bounds.
     */
    public int mLlamaPort = -1;
    public int mInnerLlamaPort = -1;
    public int mInnerLlamaPortMax = -1;

    public String mLlamaIp;

    public String mLlamaIdcName;

    public String mLlamaPreJoinRoomInfo;

    public boolean mIsBoeEnv = false;   // 发布和测试环境，发布为false

    public String mPodId;

    public String mMediaProvider;

    public String mPodAbLabel;

    public int mCaptureReportInterval = 0;

    public boolean mBoardCard2Gen = true;  // 是否二代板卡

    public boolean mIsNvCard = false;

    public int mIceStartPort = -1;

    public int mIceEndPort = -1;

    public int mP2sStartPort = -1;  // p2s流量强制走对应udp端口，ws起始端口

    public int mP2sEndPort = -1;    // p2s流量强制走对应udp端口，ws截止端口

    public String mP2sIp = "";  // p2s转发机器IP

    public String mEngineLogPath = "";  // engine log目录

    public boolean mAudioInnerCapture = true;   // 是否使用内录

    public int mMultiRoomPushStreamMode = 0;    // companion mode

    /**
     * Null until assigned. Each inner list holds untyped Object values, so readers must cast every
     * element themselves.
     */
    public List<List<Object>> mEncoderPar;      // 小包编码参数

    // 客户端ip，只有RTC模式需要赋值，其他模式为空。
    public String mClientIp = "";

    // 是否提供抖音套餐
    public boolean mIsDouyin = false;

    // 无拉流场景，帧率下降算法， QOS/帧率下降算法(0:基于评估带宽(基于server报告计算), 1：基于实际下发带宽)
    public int mFrameDetectionAlgo = 0;

    /**
     * Prints only part of the fields: mClarityInfoList, the ICE and p2s port ranges, mEncoderPar
     * and the later fields such as mClientIp do not appear. mEngineConfig and mBizConfig print as
     * class name plus hash code, because neither nested class overrides toString. mPodId appears
     * under the label mPodid, and null strings print as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "StreamingConfig{" +
                "mEngineConfig=" + mEngineConfig +
                ", mBizConfig=" + mBizConfig +
                ", mInitFps=" + mInitFps +
                ", mInitBitrate=" + mInitBitrate +
                ", mExpectFpsKbps=" + mExpectFpsKbps +
                ", mExCaptureType=" + mExCaptureType +
                ", mTargetMinFps=" + mTargetMinFps +
                ", mDisablePushBlackFrame=" + mDisablePushBlackFrame +
                ", mEnableSharpen=" + mEnableSharpen +
                ", mSharpnessJsonStr='" + mSharpnessJsonStr + '\'' +
                ", mFullDisplayFlag=" + mFullDisplayFlag +
                ", mWebVideoCodec='" + mWebVideoCodec + '\'' +
                ", mContainerEncode='" + mContainerEncode + '\'' +
                ", mExpectResolution=" + mExpectResolution +
                ", mExpectWidth=" + mExpectWidth +
                ", mExpectHeight=" + mExpectHeight +
                ", mP2PRender=" + mP2PRender +
                ", mCaptureType=" + mCaptureType +
                ", mInitClarityId=" + mInitClarityId +
                ", mMaxBitrate=" + mMaxBitrate +
                ", mResolution=" + mResolution +
                ", mIsBTD2=" + mIsBTD2 +
                ", mVpaasConfig='" + mVpaasConfig + '\'' +
                ", mRtcAbLabel='" + mRtcAbLabel + '\'' +
                ", mRtcExpectIDC='" + mRtcExpectIDC + '\'' +
                ", mRtcBussiness='" + mRtcBussiness + '\'' +
                ", mRTCDeviceId='" + mRTCDeviceId + '\'' +
                ", mWebTransportEndPointIp='" + mWebTransportEndPointIp + '\'' +
                ", mWebTransportEndPointPort=" + mWebTransportEndPointPort +
                ", mMinQP=" + mMinQP +
                ", mMaxQP=" + mMaxQP +
                ", mVideoStandard='" + mVideoStandard + '\'' +
                ", mMinBitratePer=" + mMinBitratePer +
                ", mH265BitratePer=" + mH265BitratePer +
                ", mPlayoutMinMs=" + mPlayoutMinMs +
                ", mPlayoutMaxMs=" + mPlayoutMaxMs +
                ", mCropMode=" + mCropMode +
                ", mIsFusion=" + mIsFusion +
                ", mIsBybox=" + mIsBybox +
                ", mWebTsTimeOut=" + mWebTsTimeOut +
                ", mPodid='" + mPodId + '\'' +
                ", mLlamaPort=" + mLlamaPort +
                ", mLlamaIp='" + mLlamaIp + '\'' +
                ", mLlamaIdcName='" + mLlamaIdcName + '\'' +
                ", mLlamaPreJoinRoomInfo='" + mLlamaPreJoinRoomInfo + '\'' +
                ", mIsBoeEnv=" + mIsBoeEnv +
                '}';
    }
}
