package com.bytedance.cloudplay.bytemsgsdk.api;

/**
 * useMsgThread defaults to false, so calls stay on the caller's thread.
 */
public class MsgConfig {
    /**
     * Sends and receives on message threads of their own instead of the caller's thread.
     */
    public boolean useMsgThread;
}
