package com.bytedance.cloudplay.bytemsgsdk.protocol;

import com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface;

interface IByteMsgInterface {
    void onMessage(String from, String to, String msg);
    void onDataStreamAdd(String streamId, int capacity, in ParcelFileDescriptor descriptor, ILockInterface lockInterface);
    void sendLog(String event, String parameter);
}
