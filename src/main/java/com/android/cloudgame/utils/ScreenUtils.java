package com.android.cloudgame.utils;

import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;

/**
 * Reads the default display without a Context.
 */
public class ScreenUtils {

    private static Display getDisplay() {
        return DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
    }

    public static Point getPhysicalSize() {
        Display.Mode mode = getDisplay().getMode();
        return new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight());
    }

    /**
     * The display's real size, which `wm size` overrides.
     */
    public static Point getOverrideSize() {
        Point size = new Point();
        getDisplay().getRealSize(size);
        return size;
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getRotation() {
        // The display reports quarter turns 0 to 3, so times 90 gives degrees.
        return getDisplay().getRotation() * 90;
    }

    public static boolean isDeviceRotated() {
        int rotation = getRotation();
        // True when the picture is turned a quarter, so width and height swap.
        return rotation == 90 || rotation == 270;
    }

    /**
     * Degrees the receiver turns the picture to show it upright.
     */
    public static int getRtcRotation() {
        // 90 gives 270, and the modulo keeps 0 at 0 instead of 360.
        return (360 - getRotation()) % 360;
    }
}
