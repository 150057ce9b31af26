/*
 * Holds the log tag and the integer codes the cloud game code shares. The groups are EVENT_TYPE_
 * and EVENT_TEST_ codes under the video_sdk message heading, CMD_ message codes, two STATUS_
 * values, and three RES_ results of the focused package check. All are compile-time constants, so
 * Java copies their values into each class that uses them. A changed value therefore takes effect
 * only in classes recompiled against it.
 */
package com.android.cloudgame.utils;

/**
 * @ingroup Constants 常量定义类
 */
public class Constants {
    /**
     * One tag string, so log output from every class that uses it can be filtered together.
     */
    public static final String TAG = "CloudDevice";

    // video_sdk消息
    public static final int EVENT_TYPE_TOUCH           = 0;
    /**
     * Event codes are not contiguous: 18, 19, 34 and 37 are unassigned, and the values then jump
     * to 50, 60 and 254 upward. Nothing here checks for duplicates, so a new code must not reuse a
     * value already in this group.
     */
    public static final int EVENT_TYPE_KEY             = 1;
    public static final int EVENT_TYPE_SENSORS         = 2;
    public static final int EVENT_TYPE_INPUTMETHOD     = 3;
    public static final int EVENT_TYPE_ORIENTATION     = 4;
    public static final int EVENT_TYPE_MSGSDK          = 5;
    public static final int EVENT_TYPE_APP_MANAGER     = 6;
    public static final int EVENT_TYPE_USEROFFLINE     = 7;
    public static final int EVENT_TYPE_USERPAUSE       = 8;
    public static final int EVENT_TYPE_USERRESUME      = 9;
    public static final int EVENT_TYPE_GDAP_JOYSTICK   = 10;
    public static final int EVENT_TYPE_STARTUP         = 11;
    public static final int EVENT_TYPE_LOCATION        = 12;
    public static final int EVENT_TYPE_KEYBOARD        = 13;
    public static final int EVENT_TYPE_MOUSE           = 14;
    public static final int EVENT_TYPE_CAMERA          = 15;
    public static final int EVENT_TYPE_CONTACTS        = 16;
    public static final int EVENT_TYPE_CLIPBOARD       = 17;
    public static final int EVENT_TYPE_CLARITY_INDEX   = 20;
    public static final int EVENT_TYPE_MSG_CHANNEL   = 21;
    public static final int EVENT_TYPE_USERSTATUS   = 22;
    public static final int EVENT_TYPE_KEEP_ALIVE_TIME   = 23;
    public static final int EVENT_TYPE_AUTO_RECYCLE_TIME   = 24;
    public static final int EVENT_TYPE_SET_PROFILE_PATH   = 25;
    public static final int EVENT_TYPE_GET_PROFILE_PATH   = 26;
    public static final int EVENT_TYPE_FIX_LOCATION   = 27;
    public static final int EVENT_TYPE_BRING_BACK_APP   = 28;
    public static final int EVENT_TYPE_GET_BACKGROUND_APPS   = 29;
    public static final int EVENT_TYPE_CAMERA_RENDER_MODE      = 30;
    public static final int EVENT_TYPE_SCREENSHOT       = 31;
    public static final int EVENT_TYPE_SIGNAL_SYNC     = 32;
    public static final int EVENT_TYPE_INPUTMETHOD_DIRECT_TEXT     = 33;
    public static final int EVENT_TYPE_GET_FOCUSED_WINDOW     = 35;
    public static final int EVENT_TYPE_SHAKE     = 36;
    public static final int EVENT_TYPE_SCREENRECORD     = 38;
    public static final int EVENT_TYPE_FILE_CHANNEL       = 39;
    public static final int EVENT_TYPE_KEYBOARD_ENABLE    = 40;

    public static final int EVENT_TYPE_STREAMING_PARAMETER    = 50;
    public static final int EVENT_TYPE_GALLERY                = 60;

    /**
     * These values reach past 255, so any field that carries an event code needs more than one
     * byte.
     */
    public static final int EVENT_TYPE_HOSTSTATISTICS  = 254;
    public static final int EVENT_TEST_DELAY  = 255;
    public static final int EVENT_TEST_NET  = 256;
    public static final int EVENT_TYPE_HOSTEVENTINFO  = 257;
    public static final int EVENT_TYPE_POD_CONTROL     = 258;
    public static final int EVENT_TYPE_GENERAL_PURPOSE = 512;

    // Message
    public static final int CMD_INPUT_START          = 0;
    /**
     * CMD_ values overlap the event values but do not mirror them. CMD_CLARITY_INDEX and
     * EVENT_TYPE_CLARITY_INDEX are both 20, while CMD_CLIPBOARD is 16 and EVENT_TYPE_CLIPBOARD is
     * 17. The two groups must therefore be told apart by context, never by value.
     */
    public static final int CMD_INPUT_SHOW           = 1;
    public static final int CMD_INPUT_DESTROY        = 2;
    public static final int CMD_ORIENTATION_IND      = 3;
    public static final int CMD_MSGSDK               = 5;
    public static final int CMD_VIBRATOR_START       = 6;
    public static final int CMD_VIBRATOR_STOP        = 7;
    public static final int CMD_GAME_OVERDUE         = 8;
    public static final int CMD_START_LOCATION_REQUEST   = 9;
    public static final int CMD_STOP_LOCATION_REQUEST    = 10;
    public static final int CMD_OPEN_CAMERA          = 11;
    public static final int CMD_AUD_UPSTREAM         = 12;
    public static final int CMD_MOUSE_STATE          = 13;
    public static final int CMD_KEYBOARD_STATE       = 14;
    public static final int CMD_CONTACT              = 15;
    public static final int CMD_CLIPBOARD            = 16;
    /**
     * This group also skips values (4, 17, 19, 27, 32, 33, 35, 36), so a free number is not simply
     * the last one plus one.
     */
    public static final int CMD_DEVICE_STATUS           = 18;
    public static final int CMD_CLARITY_INDEX       = 20;
    public static final int CMD_MSG_CHANNEL       = 21;
    public static final int CMD_CAMERA_UPSTREAM       = 22;
    public static final int CMD_USERSTATUS       = 23;
    public static final int CMD_AUTO_RECYCLE_TIME       = 24;
    public static final int CMD_PROFILE_STATUS       = 25;
    public static final int CMD_PROFILE_PATH       = 26;
    public static final int CMD_LOCATION_UPDATE      = 28;
    public static final int CMD_FOREGROUND_CHANGE_STATUS      = 29;
    public static final int CMD_BACKGROUND_APP_LIST      = 30;
    public static final int CMD_SCREENSHOT_RESPONSE      = 31;
    public static final int CMD_RETURN_FOCUSED_WINDOW      = 34;
    public static final int CMD_SHAKE_RESPONSE          = 37;
    public static final int CMD_SCREENRECORD_RESPONSE      = 38;
    public static final int CMD_FILE_CHANNEL       = 39;
    public static final int CMD_KEYBOARD_ENABLE_RESULT    = 40;
    public static final int CMD_STREAMING_PARAMETER      = 50;
    public static final int CMD_OPEN_GALLERY       = 60;
    public static final int CMD_LOCAL_PICTURE      = 61;
    public static final int CMD_LOCAL_FILE      = 67;
    public static final int CMD_POD_CONTROL      = 258;
    public static final int CMD_GENERAL_PURPOSE = 512;

    //state
    public static final int STATUS_NAVIGATIONBAR      = 1;
    /**
     * STATUS_ values start at 1, unlike the CMD_, EVENT_TYPE_ and RES_ groups, which start at 0.
     */
    public static final int STATUS_STATUSBAR          = 2;

    //RES_THE_FOCUSED_PKG标志结果
    public static final int RES_NONE_FOR_FOCUSED_PKG             = 0;
    /**
     * The none case is 0, so an int left at its default reads as RES_NONE_FOR_FOCUSED_PKG.
     */
    public static final int RES_WRONG_UID_FOR_FOCUSED_PKG        = 1;
    public static final int RES_WRONG_PKG_FOR_FOCUSED_PKG        = 2;
}
