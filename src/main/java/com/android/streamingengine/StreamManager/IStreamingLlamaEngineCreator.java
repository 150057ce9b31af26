/*
 * Implemented by the class EngineFactory loads by name; it builds engines and reports a version
 * string.
 */
package com.android.streamingengine.StreamManager;

public interface IStreamingLlamaEngineCreator {
    IStreamingEngine createEngine(EngineFactory.EngineType type);

    String getLlamaVersion();
}
