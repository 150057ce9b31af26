/*
 * Empty class; it declares no fields, constructors or methods.
 */
package com.android.streamingengine.StreamManager;

public class ClarityInfo {
}
