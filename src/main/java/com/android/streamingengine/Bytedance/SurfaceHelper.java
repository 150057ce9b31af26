/*
 * Creates, binds and destroys a virtual display in the compositor, and asks SurfaceFlinger for a
 * full repaint, all by reflection over hidden platform classes. findStatic walks a table of class
 * and method pairs in order and takes the first static match, so the same call site serves every
 * platform layout the tables list. A display is used in this order: createDisplay returns a token,
 * setDisplaySurface binds a surface to that token, and destroyDisplay takes the same token at the
 * end. Each failure is logged through cause, so the log shows the platform's own exception rather
 * than the reflection wrapper around it.
 */
package com.android.streamingengine.Bytedance;

import android.graphics.Rect;
import android.os.IBinder;
import android.os.Parcel;
import android.view.Surface;

import com.android.cloudgame.utils.log.ALogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reaches the compositor's hidden display API by reflection. A call the platform lacks, or one that
 * fails (including UnsatisfiedLinkError from a native method), is logged and gives null / nothing.
 */
public class SurfaceHelper {
    private static final String TAG = "SurfaceHelper";
    private static final String SURFACE_CONTROL = "android.view.SurfaceControl";
    private static final String DISPLAY_CONTROL = "com.android.server.display.DisplayControl";
    // SurfaceControl up to API 33, DisplayControl in API 34, renamed in API 35.
    private static final String[][] CREATE_DISPLAY = {
            {SURFACE_CONTROL, "createDisplay"},
            {DISPLAY_CONTROL, "createDisplay"},
            {DISPLAY_CONTROL, "createVirtualDisplay"}};
    /**
     * Same classes as CREATE_DISPLAY, in the same order, each paired with its destroy method;
     * findStatic searches this table separately.
     */
    private static final String[][] DESTROY_DISPLAY = {
            {SURFACE_CONTROL, "destroyDisplay"},
            {DISPLAY_CONTROL, "destroyDisplay"},
            {DISPLAY_CONTROL, "destroyVirtualDisplay"}};
    // SurfaceFlinger's transaction code that forces a full recomposition.
    private static final int REPAINT_EVERYTHING = 1004;

    public static IBinder createDisplay(String name) {
        // Needs a static method with the exact signature (String, boolean); the first row of
        // CREATE_DISPLAY that resolves is used.
        Method method = findStatic(CREATE_DISPLAY, String.class, boolean.class);
        if (method == null) {
            ALogUtil.e(TAG, "createDisplay is not available on this platform");
            return null;
        }
        try {
            // The name and false fill the (String, boolean) signature; the returned IBinder is the
            // token that setDisplaySurface and destroyDisplay later take.
            return (IBinder) method.invoke(null, name, false);
        } catch (Throwable e) {
            // cause unwraps the InvocationTargetException so the log names the error thrown inside
            // createDisplay itself.
            ALogUtil.e(TAG, "createDisplay failed: " + cause(e));
            return null;
        }
    }

    public static void destroyDisplay(IBinder display) {
        // Needs a static method taking a single IBinder, looked up in DESTROY_DISPLAY order.
        Method method = findStatic(DESTROY_DISPLAY, IBinder.class);
        if (method == null) {
            ALogUtil.e(TAG, "destroyDisplay is not available on this platform");
            return;
        }
        try {
            method.invoke(null, display);
        } catch (Throwable e) {
            ALogUtil.e(TAG, "destroyDisplay failed: " + cause(e));
        }
    }

    /**
     * Binds the surface, the projection and layer stack 0 to the display in one transaction: the
     * static SurfaceControl setters between open/closeTransaction where the platform has them,
     * otherwise a SurfaceControl.Transaction.
     */
    public static void setDisplaySurface(IBinder display, Surface surface, int orientation,
                                         Rect layerStackRect, Rect displayRect) {
        try {
            // SurfaceControl is loaded up front, because the static path below calls it for the
            // open, projection, layer stack and close steps.
            Class<?> sc = Class.forName(SURFACE_CONTROL);
            // Only SurfaceControl is searched here, and finding this static setter selects the
            // open/closeTransaction path over the Transaction object path.
            Method setSurface = findStatic(new String[][]{{SURFACE_CONTROL, "setDisplaySurface"}},
                    IBinder.class, Surface.class);
            if (setSurface != null) {
                // openTransaction comes before the three setters and closeTransaction after them,
                // so the surface, projection and layer stack are applied together.
                sc.getMethod("openTransaction").invoke(null);
                try {
                    setSurface.invoke(null, display, surface);
                    sc.getMethod("setDisplayProjection", IBinder.class, int.class, Rect.class, Rect.class)
                            .invoke(null, display, orientation, layerStackRect, displayRect);
                    // The layer stack is always 0; callers cannot choose another.
                    sc.getMethod("setDisplayLayerStack", IBinder.class, int.class).invoke(null, display, 0);
                } finally {
                    // Placing this in finally closes the transaction even when a setter throws, so
                    // a failed call does not leave the global transaction open.
                    sc.getMethod("closeTransaction").invoke(null);
                }
            } else {
                Class<?> tc = Class.forName(SURFACE_CONTROL + "$Transaction");
                // A fresh Transaction is built on each call; none of the setters below take effect
                // until apply.
                Object transaction = tc.getConstructor().newInstance();
                tc.getMethod("setDisplaySurface", IBinder.class, Surface.class).invoke(transaction, display, surface);
                tc.getMethod("setDisplayProjection", IBinder.class, int.class, Rect.class, Rect.class)
                        .invoke(transaction, display, orientation, layerStackRect, displayRect);
                tc.getMethod("setDisplayLayerStack", IBinder.class, int.class).invoke(transaction, display, 0);
                // apply commits the surface, projection and layer stack as one change.
                tc.getMethod("apply").invoke(transaction);
            }
        } catch (Throwable e) {
            // Covers every reflective step on both paths, so a missing method on either path ends
            // here and the display is left as it was before the call.
            ALogUtil.e(TAG, "setDisplaySurface failed: " + cause(e));
        }
    }

    public static void repaintEverything() {
        // The parcel is obtained before the try, so the finally block recycles it on every path,
        // including the early return when no service is found.
        Parcel data = Parcel.obtain();
        try {
            // ServiceManager is hidden, so it too is reached by reflection; a null result is
            // handled just below.
            IBinder flinger = (IBinder) Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class).invoke(null, "SurfaceFlinger");
            if (flinger == null) {
                ALogUtil.e(TAG, "repaintEverything: no SurfaceFlinger service");
                return;
            }
            // Only the interface token is written; the REPAINT_EVERYTHING code carries the request
            // and needs no further data.
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            // FLAG_ONEWAY with a null reply parcel: the call does not wait for SurfaceFlinger and
            // returns no reply.
            flinger.transact(REPAINT_EVERYTHING, data, null, IBinder.FLAG_ONEWAY);
        } catch (Throwable e) {
            ALogUtil.e(TAG, "repaintEverything failed: " + cause(e));
        } finally {
            data.recycle();
        }
    }

    /**
     * Returns the first candidate, in array order, whose class loads and that has a public method
     * with exactly these parameter types and is static. A non-static match is skipped, and null
     * means no candidate fits.
     */
    private static Method findStatic(String[][] candidates, Class<?>... types) {
        for (String[] candidate : candidates) {
            try {
                Method method = Class.forName(candidate[0]).getMethod(candidate[1], types);
                if (Modifier.isStatic(method.getModifiers())) {
                    return method;
                }
            } catch (Throwable e) {
                // not on this platform, try the next place
            }
        }
        return null;
    }

    /**
     * Reflection wraps an exception thrown by the invoked method in InvocationTargetException;
     * this returns the wrapped exception and passes any other throwable through unchanged.
     */
    private static Throwable cause(Throwable e) {
        return e instanceof InvocationTargetException ? ((InvocationTargetException) e).getCause() : e;
    }
}
