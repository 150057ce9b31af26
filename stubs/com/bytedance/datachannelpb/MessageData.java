// Stands in for the message protocol library (datachannelpb): a JSON message as protobuf bytes.
package com.bytedance.datachannelpb;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Struct;
import com.google.protobuf.util.JsonFormat;

public class MessageData {
    /**
     * The JSON object as the bytes of a protobuf Struct; null when the text is not a JSON object.
     */
    public static byte[] fromJson(String json) {
        if (json == null) {
            return null;
        }
        Struct.Builder builder = Struct.newBuilder();
        try {
            JsonFormat.parser().merge(json, builder);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
        return builder.build().toByteArray();
    }
}
