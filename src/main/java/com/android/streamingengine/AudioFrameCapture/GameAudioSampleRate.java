/*
 * Sample rates a game audio frame may declare: 8000, 16000 or 48000 Hz.
 */
package com.android.streamingengine.AudioFrameCapture;

public enum GameAudioSampleRate {
    AUDIO_SAMPLE_RATE_8000,
    AUDIO_SAMPLE_RATE_16000,
    AUDIO_SAMPLE_RATE_48000
}
