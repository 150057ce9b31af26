package com.bytedance.cloudplay.bytemsgsdk.protocol;

interface IConnectInterface {
    IBinder connect(String userId, String source, String validateInfo, IBinder connectBinder);
    void disconnect(String userId);
}
