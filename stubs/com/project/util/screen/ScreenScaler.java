/*
 * Stand-in for the com.project utility package (not served): scales the ad views to the screen.
 * It writes the screen width over the design width (mdbsRateX) and the screen width in pixels
 * (mdbsPixel_x) into the "MdbsUserData" preferences, which every view reads. The views call it
 * under four names; scale.ScreenScaler, ScreenRateCalculator and MatrixFactory are this class.
 */
package com.project.util.screen;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenScaler {

    private int baseWidth = 640;

    public void setBaseSize(int width, int height) {
        baseWidth = width;
    }

    public void setDesignSize(int width, int height) {
        setBaseSize(width, height);
    }

    public void measure(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE).edit()
                .putFloat("mdbsRateX", (float) metrics.widthPixels / baseWidth)
                .putFloat("mdbsPixel_x", metrics.widthPixels)
                .commit();
    }

    public void apply(Context context) {
        measure(context);
    }

    public void init(Context context) {
        measure(context);
    }
}
