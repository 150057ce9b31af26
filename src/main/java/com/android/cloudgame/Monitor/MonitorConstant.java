/*
 * Defines the string names of monitoring events and the keys of the fields reported with them,
 * grouped by stream, PAAS, app-lifecycle and device-statistics concerns. Every member is a public
 * static final String literal, so the class keeps no state and needs no call order. When a value
 * is passed to MonitorEvent.create or to one of its put methods, it becomes the event name or a
 * JSON key exactly as written. So the literal, not the field name, is what appears in a report.
 */
package com.android.cloudgame.Monitor;

/**
 * All members are compile-time constant Strings, which Java inlines into the classes that read
 * them, so changing a value takes effect only in classes recompiled after the change.
 */
public final class MonitorConstant {

    /**
     * stream compoent event
     */
    public static final String EVENT_SDK_ERROR = "stream_sdk_error";

    /**
     * capture 监控数据
     */
    public static final String EVENT_CAPTURE_STATISTICS = "stream_capture_statistics";

    /**
     * 串流问题监控
     */
    //上报时间(本地时间戳)
    public static final String KEY_EVENT_TIME = "event_time";
    //错误描述信息
    public static final String KEY_MESSAGE = "message";
    //内容可能会很大
    public static final String KEY_ERROR = "error";
    /**
     * The field names in this block may be renamed freely, but editing a literal changes the key
     * that appears in reported data.
     */
    public static final String KEY_TYPE = "type";
    //服务端错误时间戳，单位ms
    public static final String KEY_TIME_STAMP = "time_stamp_ms";
    //状态描述（长文本）
    public static final String KEY_LONG_MSG = "long_message";
    public static final String KEY_URL = "url";
    public static final String KEY_STREAM_SDK_VERSION = "stream_sdk_version";
    public static final String KEY_STREAM_ENGINE_TYPE = "stream_engine_type";
    public static final String KEY_STREAM_ENGINE_VERSION = "stream_engine_version";

    /**
     * Several values here do not follow their field names: KEY_GPU_INFO is "gpuinfo" with no
     * underscore, and KEY_GAME_IMAGEID is "game_image". Search by the value when tracing a key
     * found in a report.
     */
    public static final String KEY_OS = "os";
    public static final String KEY_LOG_ID = "log_id";
    public static final String KEY_POD_ID = "pod_id";
    public static final String KEY_DEVICE_SN = "device_sn";
    public static final String KEY_VENDOR_ID = "vendor_id";
    public static final String KEY_GPU_INFO = "gpuinfo";
    public static final String KEY_SUPPLIER_NAME = "supplier_name";
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_NAME = "game_name";
    public static final String KEY_ENV = "env";
    /**
     * The field name and the value share the spelling "totol_elaesped". Only the literal is
     * emitted, so a rename of the field must leave this string untouched.
     */
    public static final String KEY_TOTOL_ELAESPED = "totol_elaesped";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_GAME_IMAGEID = "game_image";
    public static final String KEY_PACKAGE_ID = "package_id";
    //预留为上报端上配置信息或者用户可以细化区分的
    public static final String KEY_RID = "reserve_id";
    public static final String KEY_POD_DC = "pod_dc";
    //gs 版本号
    public static final String KEY_GS_VERSION = "gs_version";
    //android 版本
    public static final String KEY_OS_VERSION = "build_incremental";
    /**
     * KEY_OS_VERSION just above has the value "build_incremental", not a form of its field name,
     * so the literal is what to look for in reports.
     */
    public static final String KEY_DEVICE_MODEL = "device_model";
    public static final String KEY_ROOM_ID = "room_id";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_GAMECP_TRACE_ID = "gamecp_trace_id";
    public static final String KEY_NODE_ID = "node_id";
    public static final String KEY_ANDROID_ID = "android_id";
    public static final String KEY_POD_EIP = "pod_eip";
    public static final String KEY_POD_UPTIME = "pod_uptime";

    //创建串流
    public static final String EVENT_STREAM_CREATE = "stream_create";
    public static final String KEY_CAPTURE_VIDEO_TYPE = "capture_video_type";
    public static final String KEY_CAPTURE_AUDIO_TYPE = "capture_audio_type";
    /**
     * KEY_EXTRA is an ordinary key holding "extra". It is distinct from MonitorEvent's extra map,
     * which is sent as its own JSON object; this key would only appear inside whichever map it is
     * put into.
     */
    public static final String KEY_EXTRA = "extra";

    //第一次开始串流
    public static final String EVENT_STREAM_START = "stream_start";
    //创建RTC事件
    public static final String EVENT_CREATE_ENGINE = "stream_create_engine";
    //申请加入RTC事件
    public static final String EVENT_JOIN_ROOM = "stream_join_room";
    //加入RTC成功
    public static final String EVENT_POD_JOINED = "stream_pod_joined";
    public static final String EVENT_USER_JOINED = "stream_user_joined";
    public static final String EVENT_PUSH_FIR_VF = "stream_push_first_video_frame";
    public static final String EVENT_PUSH_FIR_AF = "stream_push_first_audio_frame";
    public static final String EVENT_PUSH_FIR_VS = "stream_push_first_video_success";
    public static final String EVENT_PUSH_FIR_AS = "stream_push_first_audio_success";
    public static final String EVENT_USER_START_UP = "stream_user_start_up";
    public static final String EVENT_USER_LEAVE = "stream_user_leave";
    public static final String EVENT_POD_JOIN_FAILED = "stream_pod_join_failed";
    /**
     * This value and EVENT_USER_NO_ACTION start with "streaming_" while their neighbours start
     * with "stream_". A filter on the prefix "stream_" would therefore not match these two events.
     */
    public static final String EVENT_USER_JOIN_FAILED = "streaming_user_join_failed";
    public static final String EVENT_USER_NO_ACTION = "streaming_user_no_action";
    public static final String EVENT_ENGINE_ERROR = "stream_engine_error";

    //stream_join_room
    public static final String KEY_ENGINE_APP_ID = "engine_appp_id";
    public static final String KEY_ENGINE_ROOM_ID = "engine_room_id";
    /**
     * KEY_ENGINE_USER_ID holds "pod_user_id", not an "engine_" string like the other keys in this
     * group.
     */
    public static final String KEY_ENGINE_USER_ID = "pod_user_id";
    public static final String KEY_ENGINE_ELAESPED = "engine_elaesped";


    //stream_pod_joined
    public static final String KEY_JOINED_ELAESPED = "joined_elaesped";

    //stream_user_joined
    public static final String KEY_CLIENT_USER_ID = "client_user_id";

    //stream_user _leave
    public static final String KEY_CLIENT_USER_EXIT_REASON = "client_user_exit_reason";

    //stream_pod_join_failed
    public static final String KEY_JOIN_FAILED_CODE = "join_failed_code";

    //user_join failed
    public static final String KEY_USER_JOIN_TIMEOUT = "user_join_timeout";

    //user_no_action
    public static final String KEY_USER_NO_ACTION_TIMEOUT = "user_no_action_timeout";

    //engine_error_code
    public static final String KEY_ENGINE_ERROR_CODE = "engine_error_code";

    //停止推流
    public static final String EVENT_STREAM_DESTORY = "stream_destory";
    /**
     * "exit_reason" is a separate key from KEY_CLIENT_USER_EXIT_REASON
     * ("client_user_exit_reason"), so the two reasons never overwrite each other in one map.
     */
    public static final String KEY_STREAM_EXIT = "exit_reason";

    /**
     * PAAS 层监控事件
     */

    //启动PAAS 流程
    public static final String EVENT_PAAS_START = "paas_start";
    public static final String EVENT_PAAS_STOP = "paas_stop";
    /**
     * "paas_extra" is a plain key string, unrelated to the extra map in MonitorEvent.
     */
    public static final String KEY_PAAS_EXTRA = "paas_extra";

    /**
     * 应用层埋点
     */
    //app预安装操作开始时间
    public static final String EVENT_APP_PREINSTALL = "app_preinstall";
    //app启动操作开始时间
    public static final String EVENT_APP_START = "app_start";
    //app预加载操作时间
    public static final String EVENT_APP_PREHEAT = "app_preheat";
    //进程预拉起总耗时(expand 包含拉起/冻结耗时)
    public static final String EVENT_APP_PRELAUNCH = "app_prelaunch";
    //app进程拉起耗时
    public static final String EVENT_APP_LAUNCHED = "app_launched";
    //app进程拉起失败
    public static final String EVENT_APP_LAUNCH_FAILED = "app_launch_failed";
    //进程恢复耗时
    public static final String EVENT_RESTORE_SUCCESS = "app_restore_succeed";
    public static final String EVENT_RESTORE_FAILED = "app_restore_failed";
    //进程冻结耗时
    public static final String EVENT_BACKUP_SUCCESS = "app_backup_succeed";
    /**
     * The success and failure outcomes of backup and restore have separate event names rather than
     * one event with a status key.
     */
    public static final String EVENT_BACKUP_FAILED = "app_backup_failed";
    public static final String EVENT_APP_RESTORE_CHECK = "app_restore_check";
    public static final String EVENT_APP_BACKUP_CHECK = "app_backup_check";
    public static final String EVENT_APP_BLACKFRAME = "app_blackframe";
    public static final String EVENT_APP_CRASH = "app_crash";
    public static final String EVENT_APP_NOT_RESPONDING = "app_not_responding";


    /**
     * KEY_APP_ELAPSED is the bare string "elapsed", unlike KEY_ENGINE_ELAESPED and
     * KEY_JOINED_ELAESPED, whose values carry a prefix.
     */
    public static final String KEY_APP_ELAPSED = "elapsed";

    public static final String KEY_APP_LAUNCH_FROM = "app_launch_from";
    public static final String KEY_APP_PACKAGE_NAME = "app_package_name";
    public static final String KEY_APP_PID = "app_pid";
    public static final String KEY_APP_INSTANCE_ID = "app_instance_id";
    public static final String KEY_APP_PATH = "app_path";
    public static final String KEY_APP_MD5 = "app_md5";
    public static final String KEY_APP_CHECK_SUCCESS = "app_check_success";
    public static final String KEY_APP_HIT_PRELAUNCH = "app_hit_prelaunch";
    //TIMEOUT 逻辑和STREAM_DESTORY 关键字
    public static final String EVENT_APP_SESSION_TIMEOUT = "app_session_timeout";

    /**
     * APP ERROR 事件监控
     */
    public static final String EVENT_APP_ERROR = "app_error";

    /**
     * 心跳延迟埋点
     */
    /**
     * heart_beat
     */
    public static final String KEY_TX_BPS = "tx_bps";
    public static final String KEY_RX_BPS = "rx_bps";
    public static final String KEY_TX_BYTES = "tx_bytes";
    public static final String KEY_RX_BYTES = "rx_bytes";
    public static final String KEY_GPU_PWR = "gpu_pwr";
    public static final String KEY_GPU_GTEMP = "gpu_gtemp";
    public static final String KEY_GPU_FB = "gpu_fb";
    public static final String KEY_GPU_BAR1 = "gpu_bar1";
    public static final String KEY_GPU_SM = "gpu_sm";
    /**
     * The value is "mgpu_emcopy", not "gpu_memcopy". Reports carry this literal, so search for it
     * as written.
     */
    public static final String KEY_GPU_MEMCOPY = "mgpu_emcopy";
    public static final String KEY_GPU_ENC = "gpu_enc";
    public static final String KEY_GPU_DEC = "gpu_dec";
    public static final String KEY_GPU_FB_TOTAL = "gpu_fb_total";
    public static final String KEY_GPU_PSNR_STATE = "gpu_psnr_state";

    public static final String EVENT_POD_STATISTICS = "pod_statistics";

    /**
     *
     * cpu : cpu_system_rate, cpu_nice_rate, cpu_user_rate, cpu_irq_rate, cpu_softirq_rate, cpu_idle_rate, cpu_iowait_rate
     * 频率 cpu0_freq_mhz, cpu4_freq_mhz, cpu7_freq_mhz
     * 温度 cpu0_temp, cpu4_temp, cpu7_temp
     */
    public static final String KEY_PAAS_CPU_SYSTEM = "cpu_system";
    /**
     * The stored values drop the "_rate" suffix that the doc comment above uses; "cpu_system", not
     * "cpu_system_rate", is the key that is emitted.
     */
    public static final String KEY_PAAS_CPU_NICE = "cpu_nice";
    public static final String KEY_PAAS_CPU_USER = "cpu_user";
    public static final String KEY_PAAS_CPU_IRQ = "cpu_irq";
    public static final String KEY_PAAS_CPU_SOFTIRQ = "cpu_softirq";
    public static final String KEY_PAAS_CPU_IDLE = "cpu_idle";
    public static final String KEY_PAAS_CPU_IOWAIT = "cpu_iowait";
    /**
     * The frequency and temperature keys put the core index last, as in "cpu_freq0" and
     * "cpu_temp0", unlike the "cpu0_freq_mhz" and "cpu0_temp" forms in the doc comment.
     */
    public static final String KEY_PAAS_CPU_FREQ0 = "cpu_freq0";
    public static final String KEY_PAAS_CPU_FREQ4 = "cpu_freq4";
    public static final String KEY_PAAS_CPU_FREQ7 = "cpu_freq7";
    public static final String KEY_PAAS_CPU_TEMP0 = "cpu_temp0";
    public static final String KEY_PAAS_CPU_TEMP4 = "cpu_temp4";
    public static final String KEY_PAAS_CPU_TEMP7 = "cpu_temp7";

    /**
     * 内存：nr_dirty, nr_shmem, nr_mapped, nr_inactive, mem_available, nr_free, nr_active, nr_slab, mem_total, mem_free
     */
    public static final String KEY_MEM_TOP_N = "process_pss";
    /**
     * Unlike KEY_MEM_TOP_N just above, whose value is "process_pss", these three values are
     * identical to memory field names listed in the doc comment.
     */
    public static final String KEY_MEM_TOTAL = "mem_total";
    public static final String KEY_MEM_FREE = "mem_free";
    public static final String KEY_MEM_AVAILABLE = "mem_available";


    /**
     * GPU 监控数据，
     * 频率 gpu_freq、调度gpu_governor、当前GPU使用率gpu_usage、温度1、温度2
     * gpu_freq mixed_nr_throttles mixed_throttle_time
     */
    public static final String KEY_GPU_FREQ = "gpu_freq";
    /**
     * These GPU keys have values distinct from the "gpu_" heartbeat keys above, so both sets can
     * sit in one map without overwriting each other.
     */
    public static final String KEY_GPU_GOVERNOR = "gpu_governor";
    public static final String KEY_GPU_USAGE = "gpu_usage";
    public static final String KEY_GPU_TEMPS0 = "gpu_temps0";
    public static final String KEY_GPU_TEMPS1 = "gpu_temps1";

    /**
     * This event name sits among key constants and has neither the "stream_" nor the "app_"
     * prefix.
     */
    public static final String EVENT_LLAMA_SERVER = "llama_server";

    /**
     * cpu_gs_usage/cpu_game_usage
     */
    public static final String KEY_CPU_GS = "cpu_gs_usage";
    public static final String KEY_CPU_GAME = "cpu_game_usage";
    /**
     * 挂载读写速率 /data/storge /cloudphone/package:  nfs_read_bytes_per_sec、nfs_write_bytes_per_sec
     * 读写错误率 nfs_read_errors_per_sec、nfs_write_errors_per_sec
     */
    public static final String KEY_NFS_READ_BPS = "nfs_read_bps";
    /**
     * The values are shortened forms of the names in the doc comment, such as "nfs_read_bps" for
     * nfs_read_bytes_per_sec, and only the short forms are emitted.
     */
    public static final String KEY_NFS_WRITE_BPS = "nfs_write_bps";
    public static final String KEY_NFS_READ_ERROR = "nfs_read_error";
    public static final String KEY_NFS_WRITE_ERROR = "nfs_write_error";
    /**
     * df_data: 可用内存 data_available_rate 为1 是表示整个/data目录将会变成只读模式。在只读模式下，Android系统必须重启才能执行写操作（例如创建或改变文件或目录）
     * data_remount_ro   若data_available_rate，就会调用
     * df_ino: 可用文件数 inode_available_rate
     * du_cloudphone 路径内每个文件使用大小
     * tracked路径文件使用大小
     */
    public static final String KEY_DATA_AVAILABLE_RATE = "data_available_rate";
    /**
     * The values match the df_data names in the doc comment except that no "df_" prefix is kept.
     */
    public static final String KEY_DATA_REMOUNT_RO = "data_remount_ro";
    public static final String KEY_INODE_AVAILABLE_RATE = "inode_available_rate";

    /**
     * VIDEO 监控数据
     */
    public static final String EVENT_VIDEO_UPLOAD = "local_file_upload";
}
