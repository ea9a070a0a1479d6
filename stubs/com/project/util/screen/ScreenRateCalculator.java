/*
 * Stand-in for the com.project utility package (not served): the screen scaler under the name
 * that the big, medium and rotator bottom ads use (see ScreenScaler).
 */
package com.project.util.screen;

import android.content.Context;

public class ScreenRateCalculator extends ScreenScaler {

    public void calculate(Context context) {
        measure(context);
    }
}
