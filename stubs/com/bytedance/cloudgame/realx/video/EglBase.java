// Stands in for the engine's GL helper library (realx): an EGL context holder, made on EGL14.
package com.bytedance.cloudgame.realx.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public class EglBase {
    public interface Context {
        long getNativeEglContext();
    }

    private static final int[] CONFIG_ATTRIBUTES = {
        EGL14.EGL_RED_SIZE, 8,
        EGL14.EGL_GREEN_SIZE, 8,
        EGL14.EGL_BLUE_SIZE, 8,
        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
        EGL14.EGL_NONE
    };

    private final EGLDisplay mDisplay;
    private final EGLConfig mConfig;
    private final EGLContext mContext;
    private final Context mEglBaseContext;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;

    private static class Egl14Context implements Context {
        private final EGLContext mEglContext;

        Egl14Context(EGLContext eglContext) {
            mEglContext = eglContext;
        }

        @Override
        public long getNativeEglContext() {
            return mEglContext.getNativeHandle();
        }
    }

    public static EglBase create() {
        return new EglBase(EGL14.EGL_NO_CONTEXT);
    }

    /** The new context shares the objects of the given one. */
    public static EglBase create(Context shared) {
        return new EglBase(((Egl14Context) shared).mEglContext);
    }

    private EglBase(EGLContext shared) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mDisplay, CONFIG_ATTRIBUTES, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] <= 0 || configs[0] == null) {
            throw new RuntimeException("eglChooseConfig failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        mConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, shared, contextAttributes, 0);
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        mEglBaseContext = new Egl14Context(mContext);
    }

    public Context getEglBaseContext() {
        return mEglBaseContext;
    }

    public void createDummyPbufferSurface() {
        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        mSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, surfaceAttributes, 0);
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /** Unbinds the context if current and destroys the surface and context. */
    public void release() {
        if (mContext.equals(EGL14.eglGetCurrentContext())) {
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mDisplay, mSurface);
            mSurface = EGL14.EGL_NO_SURFACE;
        }
        EGL14.eglDestroyContext(mDisplay, mContext);
    }
}
