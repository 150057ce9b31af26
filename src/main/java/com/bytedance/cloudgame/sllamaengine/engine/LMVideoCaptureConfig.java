/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

public class LMVideoCaptureConfig {
}
