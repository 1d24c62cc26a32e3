/*
 * Reads display size, density and orientation from the context's display metrics and caches them
 * in one process-wide instance. The constructor swaps width and height when the measured
 * orientation disagrees with the boolean resource nox_is_land, so the stored values follow that
 * resource rather than the current rotation. getInstance returns the cached copy, and reload drops
 * it and measures again.
 */
package com.telvovex.sdk.common.ui.support;

import android.content.Context;
import android.util.DisplayMetrics;

import com.telvovex.sdk.utils.Logger;
import com.telvovex.sdk.utils.ResourceUtil;

public class ScreenInfo {
    private static ScreenInfo instance;
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    public float density;
    public float scaledDensity;
    public int orientation;

    private static final String TAG = "com.telvovex.sdk.common.ui.f.a";

    private ScreenInfo(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.densityDpi = displayMetrics.densityDpi;
        this.density = displayMetrics.density;
        this.scaledDensity = displayMetrics.scaledDensity;
        // 1：竖屏，2：横屏
        this.orientation = screenHeight > screenWidth ? 1 : 2;

        // Example: metrics of 1080x1920 give orientation 1; if the resource is true the condition
        // holds, width becomes 1920 and height 1080, and orientation is recomputed as 2. A square
        // display starts at 2 and stays 2 even after a swap.
        boolean isLand = context.getResources().getBoolean(ResourceUtil.getBoolId(context, "nox_is_land"));
        if (!(isLand && orientation == 2) && !(!isLand && orientation == 1)) {
            screenWidth = displayMetrics.heightPixels;
            screenHeight = displayMetrics.widthPixels;
            orientation = screenHeight > screenWidth ? 1 : 2;
        }
    }

    /**
     * The first context passed decides the values; later contexts are ignored until reload is
     * called.
     */
    public static ScreenInfo getInstance(Context context) {
        if(instance == null) {
            instance = new ScreenInfo(context);
        }
        return instance;
    }

    public static ScreenInfo reload(Context context) {
        if(instance != null) {
            instance = null;
        }
        return getInstance(context);
    }

    /**
     * Compares all six measured fields with exact equality, including the float densities.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScreenInfo){
            ScreenInfo info = (ScreenInfo) o;
            return info.densityDpi==densityDpi&&
                    info.scaledDensity==scaledDensity&&
                    info.density==density&&
                    info.screenHeight==screenHeight&&
                    info.orientation==orientation &&
                    info.screenWidth==screenWidth;
        }
        return false;
    }

    /**
     * Builds a JSON-like object, logs it at debug level and returns it; the two constant entries
     * publish the codes used in screenOrientation.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"screenWidth\":");
        stringBuilder.append(screenWidth);
        stringBuilder.append(",\"screenHeight\":");
        stringBuilder.append(screenHeight);
        stringBuilder.append(",\"densityDpi\":");
        stringBuilder.append(densityDpi);
        stringBuilder.append(",\"scale\":");
        stringBuilder.append(density);
        stringBuilder.append(",\"fontScale\":");
        stringBuilder.append(scaledDensity);
        stringBuilder.append(",\"screenOrientation\":");
        stringBuilder.append(orientation );
        stringBuilder.append(",\"SCREEN_ORIENTATION_VERTICAL\":");
        stringBuilder.append(1);
        stringBuilder.append(",\"SCREEN_ORIENTATION_HORIZONTAL\":");
        stringBuilder.append(2);
        stringBuilder.append("}");
        Logger.debug(TAG, stringBuilder.toString());
        return stringBuilder.toString();
    }
}
