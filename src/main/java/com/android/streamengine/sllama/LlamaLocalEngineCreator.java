/*
 * Supplies streaming engines backed by the local Llama SDK: each createEngine call builds a new
 * LlamaEngineImpl for the requested type, and getLlamaVersion reports the SDK version string from
 * LMEngine.
 */
package com.android.streamengine.sllama;

import com.android.streamingengine.StreamManager.EngineFactory;
import com.android.streamingengine.StreamManager.IStreamingEngine;
import com.android.streamingengine.StreamManager.IStreamingLlamaEngineCreator;
import com.bytedance.cloudgame.sllamaengine.engine.LMEngine;

public class LlamaLocalEngineCreator implements IStreamingLlamaEngineCreator {
    @Override
    public IStreamingEngine createEngine(EngineFactory.EngineType type) {
        return new LlamaEngineImpl(type);
    }

    @Override
    public String getLlamaVersion() {
        return LMEngine.getSDKVersion();
    }
}
