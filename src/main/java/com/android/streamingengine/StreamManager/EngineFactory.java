package com.android.streamingengine.StreamManager;

import com.android.cloudgame.utils.log.ALogUtil;

/**
 * Builds engines through the llama creator, which is loaded by class name so that this package
 * does not depend on the engine package. Gives null / "" when the creator cannot be loaded.
 */
public class EngineFactory {
    private static final String TAG = "EngineFactory";
    private static final String LLAMA_CREATOR = "com.android.streamengine.sllama.LlamaLocalEngineCreator";

    public enum EngineType {
        LLAMA
    }

    public static IStreamingEngine createEngine(EngineType type) {
        IStreamingLlamaEngineCreator creator = getLlamaCreator();
        // With no creator there is no engine, so callers must check for null.
        return creator == null ? null : creator.createEngine(type);
    }

    public static String getLlamaVersion() {
        IStreamingLlamaEngineCreator creator = getLlamaCreator();
        return creator == null ? "" : creator.getLlamaVersion();
    }

    private static IStreamingLlamaEngineCreator getLlamaCreator() {
        try {
            // Builds a new creator on every call. Nothing is cached, so each call repeats the
            // class lookup.
            return (IStreamingLlamaEngineCreator) Class.forName(LLAMA_CREATOR).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            ALogUtil.e(TAG, "load " + LLAMA_CREATOR + " failed: " + e);
            return null;
        }
    }
}
