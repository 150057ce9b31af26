package com.bytedance.cloudplay.bytemsgsdk.protocol;

interface ILockInterface {
    void isReady();
    void unlock();
}
