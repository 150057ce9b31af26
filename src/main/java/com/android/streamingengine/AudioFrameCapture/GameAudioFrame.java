/*
 * Holds one captured audio chunk with its bytes, timestamp, sample rate and channel layout, all
 * public and mutable; the constructor does not set type, so it stays null until assigned.
 */
package com.android.streamingengine.AudioFrameCapture;

public class GameAudioFrame {
    public byte[] buffer;
    public long timestamp;
    public GameAudioSampleRate sampleRate;
    public GameAudioChannel channel;
    public bufferType type;

    public GameAudioFrame(byte[] buffer, long timestamp, GameAudioSampleRate sampleRate, GameAudioChannel channel) {
        this.buffer = buffer;
        this.timestamp = timestamp;
        this.sampleRate = sampleRate;
        this.channel = channel;
    }

    public enum bufferType {
        SHORT
    }
}
