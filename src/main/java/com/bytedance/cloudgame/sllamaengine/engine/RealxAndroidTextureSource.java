/*
 * Gives native code an EGL context to share textures with. Creation builds a base EGL context and
 * a second context that shares with it, made current on the creating thread. Native code reads the
 * base context as a Java object or as a raw handle, and calls release to free both contexts.
 */
package com.bytedance.cloudgame.sllamaengine.engine;

import android.util.Log;

import com.bytedance.cloudgame.realx.base.CalledByNative;
import com.bytedance.cloudgame.realx.video.EglBase;

public class RealxAndroidTextureSource {
    private static final String TAG = "Llama";
    private final long nativeSource;
    private EglBase sharedContext;
    private EglBase glContext;

    /**
     * Returns null instead of throwing when EGL setup fails, so a native caller has to check for
     * null.
     */
    @CalledByNative
    public static RealxAndroidTextureSource create(long source) {
        try {
            return new RealxAndroidTextureSource(source);
        } catch (RuntimeException e) {
            Log.e(TAG, "new RealxAndroidTextureSource", e);
            return null;
        }
    }

    public RealxAndroidTextureSource(long source) {
        nativeSource = source;
        try {
            init();
        } catch (RuntimeException e) {
            // Whatever part of the two contexts was built is released before create reports null.
            releaseInternal();
            throw e;
        }
    }

    private void init() {
        sharedContext = EglBase.create();
        // GL context sharing resources with sharedContext, made current on a dummy pbuffer surface
        glContext = EglBase.create(sharedContext.getEglBaseContext());
        glContext.createDummyPbufferSurface();
        glContext.makeCurrent();
    }

    @CalledByNative
    public EglBase.Context getSharedContext() {
        // Yields null when no base context exists.
        if (sharedContext != null) {
            return sharedContext.getEglBaseContext();
        }
        return null;
    }

    @CalledByNative
    public long getSharedNativeContext() {
        // Yields 0 when no base context exists.
        if (sharedContext != null) {
            return sharedContext.getEglBaseContext().getNativeEglContext();
        }
        return 0;
    }

    @CalledByNative
    public void release() {
        Log.i(TAG, "release()");

        releaseInternal();
    }

    /**
     * Releases the sharing context before the base context it was created from; each step is
     * skipped if that context was never made.
     */
    private void releaseInternal() {
        if (glContext != null) {
            glContext.release();
        }

        if (sharedContext != null) {
            sharedContext.release();
        }
    }
}
