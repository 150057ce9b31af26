/*
 * Collects the integer codes passed across the engine API. They cover log targets, video and audio
 * codecs, pixel and buffer formats, rotation and render modes, source and render types, and media
 * types. They also cover stream, route, connection and room states, leave and removal reasons, and
 * error codes. Each is a separate static final int rather than an enum, so nothing ties a value to
 * its group, and a code from the wrong group compiles. Numbering differs by group: some start at
 * 0, some at 1, and some use -1. The value 0 therefore means something different in each group.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMConstants {
  /*
    * Log Type
    */
  public static final int LOG_TYPE_NONE = -1;
  /**
   * LOG_TYPE_NONE is -1, so an int left at its default of 0 equals LOG_TYPE_CONSOLE rather than
   * NONE.
   */
  public static final int LOG_TYPE_CONSOLE = 0;
  public static final int LOG_TYPE_FILE = 1;

  /*
   * Video
   */
  public static final int VIDEO_CODEC_ID_H264 = 1;
  /**
   * Video codec ids start at 1, so 0 matches no codec.
   */
  public static final int VIDEO_CODEC_ID_H265 = 2;
  public static final int VIDEO_CODEC_ID_AV1 = 3;

  /**
   * Codec mode 0 is AUTO, so a zero value picks automatic selection.
   */
  public static final int VIDEO_CODEC_MODE_AUTO = 0;
  public static final int VIDEO_CODEC_MODE_SOFTWARE = 1;
  public static final int VIDEO_CODEC_MODE_HARDWARE = 2;

  /**
   * Encoder kinds are 0 for the normal path and 1 for the direct one.
   */
  public static final int VIDEO_NORMAL_ENCODER = 0;
  public static final int VIDEO_DIRECT_ENCODER = 1;

  public static final int VIDEO_FRAME_BUFFER_TYPE_UNKNOWN = 0;
  /**
   * Buffer types run from 1 to 5, with 0 kept for UNKNOWN.
   */
  public static final int VIDEO_FRAME_BUFFER_TYPE_RAW_MEMORY = 1;
  public static final int VIDEO_FRAME_BUFFER_TYPE_CVPIXELBUFFER = 2; 
  public static final int VIDEO_FRAME_BUFFER_TYPE_GL_TEXTURE = 3;
  public static final int VIDEO_FRAME_BUFFER_TYPE_D3D11 = 4; 
  public static final int VIDEO_FRAME_BUFFER_TYPE_CUDA = 5; 

  public static final int VIDEO_PIXEL_FORMAT_UNKNOWN = 0;
  /**
   * Pixel formats run from 1 to 9 with 0 as UNKNOWN; 8 and 9 are the two texture kinds, the rest
   * name memory layouts.
   */
  public static final int VIDEO_PIXEL_FORMAT_I420 = 1;
  public static final int VIDEO_PIXEL_FORMAT_NV12 = 2;
  public static final int VIDEO_PIXEL_FORMAT_NV21 = 3;
  public static final int VIDEO_PIXEL_FORMAT_RGB24 = 4;
  public static final int VIDEO_PIXEL_FORMAT_RGBA = 5;
  public static final int VIDEO_PIXEL_FORMAT_ARGB = 6;
  public static final int VIDEO_PIXEL_FORMAT_BGRA = 7;
  public static final int VIDEO_PIXEL_FORMAT_TEXTURE_2D = 8;
  public static final int VIDEO_PIXEL_FORMAT_TEXTURE_OES = 9;

  /**
   * Rotation values are ordinal codes, not degrees: 0, 90, 180 and 270 map to 1, 2, 3 and 4. A
   * literal 90 therefore matches no code.
   */
  public static final int RENDER_ROTATION_0 = 1; 
  public static final int RENDER_ROTATION_90 = 2; 
  public static final int RENDER_ROTATION_180 = 3; 
  public static final int RENDER_ROTATION_270 = 4; 

  /**
   * VIDEO_ROTATION_* uses the same numbers as RENDER_ROTATION_*, so VIDEO_ROTATION_180 and
   * RENDER_ROTATION_180 are both 3.
   */
  public static final int VIDEO_ROTATION_0 = 1; 
  public static final int VIDEO_ROTATION_90 = 2; 
  public static final int VIDEO_ROTATION_180 = 3; 
  public static final int VIDEO_ROTATION_270 = 4; 

  /**
   * Render modes start at 1, so 0 names no mode.
   */
  public static final int RENDER_MODE_SCALE_TO_WINDOW = 1; 
  public static final int RENDER_MODE_FIT = 2; 
  public static final int RENDER_MODE_FIT_WITH_CROP = 3; 

  /*
   * Audio
   */
  public static final int AUDIO_CODEC_ID_OPUS = 1;
  /**
   * Audio codec ids are 1 and 2, numbered apart from the video codec ids that reuse the same
   * values.
   */
  public static final int AUDIO_CODEC_ID_AAC = 2;

  /**
   * Sample-rate codes are ordinals, not rates, and are not in rate order. 44KHZ is 5, above 48KHZ
   * at 4, so a numeric comparison of codes does not rank sample rates.
   */
  public static final int AUDIO_SAMPLE_RATE_8KHZ = 1;
  public static final int AUDIO_SAMPLE_RATE_16KHZ = 2;
  public static final int AUDIO_SAMPLE_RATE_24KHZ = 3;
  public static final int AUDIO_SAMPLE_RATE_48KHZ = 4;
  public static final int AUDIO_SAMPLE_RATE_44KHZ = 5;

  /**
   * This is the only sample-format code, value 1.
   */
  public static final int AUDIO_SAMPLE_FORMAT_16BIT = 1;

  /**
   * Channel codes equal the channel count: 1 for mono and 2 for stereo.
   */
  public static final int AUDIO_CHANNELS_MONO = 1;
  public static final int AUDIO_CHANNELS_STEREO = 2;

  /**
   * Duration codes 1, 2 and 3 stand for 10, 20 and 40 ms. Multiplying a code by 10 fails for the
   * last one, since 3 * 10 is 30, not 40.
   */
  public static final int AUDIO_FRAME_DURATION_10MS = 1;
  public static final int AUDIO_FRAME_DURATION_20MS = 2;
  public static final int AUDIO_FRAME_DURATION_40MS = 3;

  /*
   * Video Capture
   */
  public static final int CAMERA_ID_FRONT = 0;
  /**
   * Camera ids are 0 for front and 1 for back.
   */
  public static final int CAMERA_ID_BACK = 1;

  /**
   * Mirror mode 0 means none.
   */
  public static final int MIRROR_MODE_NONE = 0;
  public static final int MIRROR_MODE_RENDER = 1;

  /*
   * Video Render
   */
  public static final int VIDEO_RENDER_TYPE_EXTERNAL = 0; 
  /**
   * For video render, audio render, video source and audio source alike, EXTERNAL is 0 and
   * INTERNAL is 1. A zero value therefore picks EXTERNAL in all four groups.
   */
  public static final int VIDEO_RENDER_TYPE_INTERNAL = 1;

  /*
   * Audio Render
   */
  public static final int AUDIO_RENDER_TYPE_EXTERNAL = 0; 
  /**
   * Same 0 and 1 split as the video render type.
   */
  public static final int AUDIO_RENDER_TYPE_INTERNAL = 1; 

  /*
   * Video Source
   */
  public static final int VIDEO_SOURCE_TYPE_EXTERNAL = 0; 
  /**
   * Same 0 and 1 split as the render types.
   */
  public static final int VIDEO_SOURCE_TYPE_INTERNAL = 1; 

  /*
   * Audio Source
   */
  public static final int AUDIO_SOURCE_TYPE_EXTERNAL = 0; 
  /**
   * Same 0 and 1 split as the video source type.
   */
  public static final int AUDIO_SOURCE_TYPE_INTERNAL = 1; 

  /**
   * BOTH equals VIDEO | AUDIO, since 1 | 2 is 3, so these values can be tested as bit flags.
   */
  public static final int MEDIA_STREAM_TYPE_VIDEO = 1;
  public static final int MEDIA_STREAM_TYPE_AUDIO = 2;
  public static final int MEDIA_STREAM_TYPE_BOTH = 3;

  /**
   * These pause and resume codes are numbered differently from MEDIA_STREAM_TYPE_*: audio 0, video
   * 1, both 2. Passing MEDIA_STREAM_TYPE_AUDIO, which is 2, where one of these is expected reads
   * as BOTH.
   */
  public static final int PAUSE_RESUME_CONTROL_MEDIA_TYPE_AUDIO = 0;
  public static final int PAUSE_RESUME_CONTROL_MEDIA_TYPE_VIDEO = 1;
  public static final int PAUSE_RESUME_CONTROL_MEDIA_TYPE_BOTH = 2;

  /*
   * Message
   */
  public static final int MESSAGE_MODE_RELIABLE_ORDERED = 0;

  /*
   * Play State
   */
  public static final int FIRST_FRAME_PLAY_STATE_PLAYING = 0; 
  /**
   * First-frame play states step from 0 to 2, with END last.
   */
  public static final int FIRST_FRAME_PLAY_STATE_PLAYED = 1; 
  public static final int FIRST_FRAME_PLAY_STATE_END = 2; 

  /*
   * Local Video State
   */
  public static final int LOCAL_VIDEO_STREAM_STATE_STOPPED = 0;
  /**
   * Local video stream states run from 0 for STOPPED to 3 for FAILED.
   */
  public static final int LOCAL_VIDEO_STREAM_STATE_RECORDING = 1;
  public static final int LOCAL_VIDEO_STREAM_STATE_ENCODING = 2;
  public static final int LOCAL_VIDEO_STREAM_STATE_FAILED = 3;

  /**
   * Local video error 0 is OK, and any other value names a failure cause.
   */
  public static final int LOCAL_VIDEO_STREAM_ERROR_OK = 0;
  public static final int LOCAL_VIDEO_STREAM_ERROR_FAILURE = 1;
  public static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2;
  public static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_BUSY = 3;
  public static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_NOT_FOUND = 4;
  public static final int LOCAL_VIDEO_STREAM_ERROR_CAPTURE_FAILURE = 5; 
  public static final int LOCAL_VIDEO_STREAM_ERROR_ENCODE_FAILURE = 6; 
  public static final int LOCAL_VIDEO_STREAM_ERROR_DEVICE_DISCONNECTED = 7;

  /*
   * First Send State 
   */
  public static final int FIRST_FRAME_SEND_STATE_SENDING = 0; 
  /**
   * First-frame send states use the same 0, 1, 2 layout as the play states.
   */
  public static final int FIRST_FRAME_SEND_STATE_SENT = 1; 
  public static final int FIRST_FRAME_SEND_STATE_END = 2; 

  /*
   * Audio Route
   */
  public static final int AUDIO_ROUTE_DEFAULT = 0;
  /**
   * Audio route 0 is DEFAULT, and 1 to 5 name specific outputs.
   */
  public static final int AUDIO_ROUTE_HEADSET = 1;
  public static final int AUDIO_ROUTE_EARPIECE = 2;
  public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
  public static final int AUDIO_ROUTE_HEADSET_BLUETOOTH = 4;
  public static final int AUDIO_ROUTE_HEADSET_USB = 5;

  /*
   * Local Audio State
   */
  public static final int LOCAL_AUDIO_STREAM_STATE_STOPPED = 0; 
  /**
   * Local audio states use the same 0 to 3 numbering as the local video states.
   */
  public static final int LOCAL_AUDIO_STREAM_STATE_RECORDING = 1; 
  public static final int LOCAL_AUDIO_STREAM_STATE_ENCODING = 2; 
  public static final int LOCAL_AUDIO_STREAM_STATE_FAILED = 3; 

  /**
   * Audio errors share 0 to 3 with the video errors, then diverge. Code 4 is RECORD_FAILURE here
   * but DEVICE_NOT_FOUND for video, so the two groups can't be swapped.
   */
  public static final int LOCAL_AUDIO_STREAM_ERROR_OK = 0; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_FAILURE = 1; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_DEVICE_NO_PERMISSION = 2; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_DEVICE_BUSY = 3; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_RECORD_FAILURE = 4; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_ENCODE_FAILURE = 5; 
  public static final int LOCAL_AUDIO_STREAM_ERROR_NO_RECORDING_DEVICE = 6; 

  /*
   * User Leave
   */

  public static final int USER_OFFLINE_REASON_QUIT = 0; 
  /**
   * User offline reasons start at 0 for QUIT and run to 5.
   */
  public static final int USER_OFFLINE_REASON_DROPPED = 1; 
  public static final int USER_OFFLINE_REASON_SWITCH_TO_INVISIBLE = 2; 
  public static final int USER_OFFLINE_REASON_KICKED_BY_ADMIN = 3;
  public static final int USER_OFFLINE_REASON_KICKED_BY_SAME_USER = 4;
  public static final int USER_OFFLINE_REASON_KICKED_BY_MAX_COUNT = 5;

  /*
   * Stream Remove
   */
  public static final int STREAM_REMOVE_REASON_UNPUBLISH = 0; 
  /**
   * Stream removal reasons run from 0 for UNPUBLISH to 6.
   */
  public static final int STREAM_REMOVE_REASON_PUBLISH_FAILED = 1; 
  public static final int STREAM_REMOVE_REASON_KEEP_LIVE_FAILED = 2; 
  public static final int STREAM_REMOVE_REASON_CLIENT_DISCONNECTED = 3; 
  public static final int STREAM_REMOVE_REASON_REPUBLISH = 4;
  public static final int STREAM_REMOVE_REASON_OTHER = 5;
  public static final int STREAM_REMOVE_REASON_PRIVILEGE_TOKEN_EXPIRED = 6;

  /*
   * Subscribe State
   */
  public static final int SUBSCRIBE_STATE_SUCCESS = 0;
  /**
   * Subscribe state 0 is success, and any non-zero value is a failure reason.
   */
  public static final int SUBSCRIBE_STATE_FAILED_NOT_IN_ROOM = 1;
  public static final int SUBSCRIBE_STATE_FAILED_STREAM_NOT_FOUND = 2;
  public static final int SUBSCRIBE_STATE_FAILED_OVER_LIMIT = 3;

  /*
   * NetType
   */
  public static final int NETWORK_TYPE_UNKNOWN = -1;
  /**
   * Network type -1 is UNKNOWN and 0 is DISCONNECTED, so only values of 1 or more name a connected
   * network kind.
   */
  public static final int NETWORK_TYPE_DISCONNECTED = 0;
  public static final int NETWORK_TYPE_LAN = 1;
  public static final int NETWORK_TYPE_WIFI = 2;
  public static final int NETWORK_TYPE_MOBILE_2G = 3;
  public static final int NETWORK_TYPE_MOBILE_3G = 4;
  public static final int NETWORK_TYPE_MOBILE_4G = 5;
  public static final int NETWORK_TYPE_MOBILE_5G = 6;

  /**
   * Connection states start at 1 for DISCONNECTED; 0 matches none of them.
   */
  public static final int CONNECTION_STATE_DISCONNECTED = 1;
  public static final int CONNECTION_STATE_CONNECTING = 2;
  public static final int CONNECTION_STATE_CONNECTED = 3;
  public static final int CONNECTION_STATE_RECONNECTING = 4;
  public static final int CONNECTION_STATE_RECONNECTED = 5;
  public static final int CONNECTION_STATE_LOST = 6;

  /*
   * reason
   */
  public static final int CONNECTION_STATE_CHANGE_REASON_DEFAULT = -1;
  /**
   * The change reason uses -1 as DEFAULT, below PEER at 0 and NETWORK at 1.
   */
  public static final int CONNECTION_STATE_CHANGE_REASON_PEER = 0;
  public static final int CONNECTION_STATE_CHANGE_REASON_NETWORK = 1;

  /**
   * Room state codes share one number space. Values 0 to 5 are join, reconnect and leave-type
   * reasons, 10000 upward are errors, and 20000 is UNKNOWN.
   */
  public static final int ROOM_STATE_CHANGED_JOIN_ROOM = 0;
  public static final int ROOM_STATE_CHANGED_RECONNECT = 1;
  public static final int ROOM_STATE_CHANGED_REASON_LEAVE_ROOM = 2;
  public static final int ROOM_STATE_CHANGED_REASON_HTTP_TIMEOUT = 3;
  public static final int ROOM_STATE_CHANGED_REASON_NO_SUCH_ROOM = 4;
  public static final int ROOM_STATE_CHANGED_REASON_TOKEN_EXPIRE = 5;
  public static final int ROOM_STATE_CHANGED_REASON_VALIDATION_FAILED = 10000;
  public static final int ROOM_STATE_CHANGED_ERROR_NO_PUBLISHER = 10001;
  public static final int ROOM_STATE_CHANGED_ERROR_FETCH_CONFIG_FAILED =
      10002;                                                                
  public static final int ROOM_STATE_CHANGED_ERROR_NO_LGW = 10003;
  public static final int ROOM_STATE_CHANGED_ERROR_INVALID_PARAMETER = 10005;
  public static final int ROOM_STATE_CHANGED_ERROR_PUBLISHER_OFFLINE = 10006;
  public static final int ROOM_STATE_CHANGED_ERROR_SERVER_INTERNAL_ERROR = 19999;
  public static final int ROOM_STATE_CHANGED_REASON_UNKNOWN = 20000;

  /**
   * Error codes are negative and grouped in blocks of 1000, with the block as the category and the
   * remainder as the detail. Java integer division by 1000 gives the category: -2001 / 1000 and
   * -2000 / 1000 both give -2, the connection block.
   */
  public static final int ERROR_CODE_AUTHENTICATION = -1000;
  public static final int ERROR_CODE_AUTHENTICATION_FAIL = -1001;
  public static final int ERROR_CODE_CONNECTION = -2000;
  public static final int ERROR_CODE_CONNECTION_TIMEOUT = -2001;
  public static final int ERROR_CODE_CONNECTION_SERVER_ERROR = -2002;
  public static final int ERROR_CODE_CONNECTION_LOCAL_NETWORK_DISCONNECT = -2003;
  public static final int ERROR_CODE_CONNECTION_IO_ERROR = -2004;
  public static final int ERROR_CODE_CONNECTION_SOCKET_FAILED = -2005;
  public static final int ERROR_CODE_STREAM = -3000;
  public static final int ERROR_CODE_STREAM_VIDEO_DECODE_FAIL = -3001;
  public static final int ERROR_CODE_STREAM_AUDIO_DECODE_FAIL = -3002;
  public static final int ERROR_CODE_STREAM_TYPE_NOT_SUPPORT = -3003;
  public static final int ERROR_CODE_PARAM = -4000;
  public static final int ERROR_CODE_PARAM_CONNECTION_CONFIG_IS_NULL = -4001;
  public static final int ERROR_CODE_PARAM_CONNECTION_CONFIG_IP_IS_NULL = -4002;
  public static final int ERROR_CODE_PARAM_CONNECTION_CONFIG_PORT_IS_INVALID = -4003;
  public static final int ERROR_CODE_PARAM_CONNECTION_CONFIG_LOCAL_USERID_IS_NULL =
      -4004; 
  public static final int ERROR_CODE_PARAM_CONNECTION_CONFIG_TOKEN_IS_NULL =
      -4005; 
  public static final int ERROR_CODE_ISC = -5000;
  public static final int ERROR_CODE_ISC_TIMEOUT = -5001;
  public static final int ERROR_CODE_ISC_INTERNAL_NOT_SUPPORT = -5002;
  public static final int ERROR_CODE_ISC_FORMAT_ERROR = -5003;
  /**
   * The network-send and LGW codes follow the same thousand-block scheme without the ERROR_CODE_
   * prefix.
   */
  public static final int ERROR_NET_SEND_ERROR = -6000;
  public static final int ERROR_NET_SEND_STREAM_ERROR =
      -6001;
  public static final int ERROR_NET_SEND_COMMAND_ERROR =
      -6002;
  public static final int ERROR_LGW = -7000;

  /**
   * Generic engine state codes sit in the -9000 block, apart from the categorized errors above.
   */
  public static final int COMMON_NOT_INIT = -9001;
  public static final int COMMON_STATE_ERROR = -9005;
}
