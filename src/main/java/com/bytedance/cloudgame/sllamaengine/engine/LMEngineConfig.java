/*
 * Engine setup values: a cache directory path plus log type and log level codes, set in the
 * constructor but public.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMEngineConfig {
  public String mCacheDir;
  public int mLogType;
  public int mLogLevel;

  public LMEngineConfig(String cacheDir, int logType, int logLevel) {
    this.mCacheDir = cacheDir;
    this.mLogType = logType;
    this.mLogLevel = logLevel;
  }
}
