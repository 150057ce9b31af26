package com.bytedance.cloudplay.bytemsgsdk;

/**
 * A message that carries a typed body, e.g. {"data":{"cmd":…,"text":…}} for a command.
 */
public class MessageInfo<T> {
    /**
     * Typed by the holder; MessageHandler.onCommand receives it as MessageInfo<ByteCmd>.
     */
    public T data;
}
