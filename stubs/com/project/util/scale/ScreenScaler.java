/*
 * Stand-in for the com.project utility package (not served): the screen scaler under the name
 * that the small bottom, dice and full ads use (see util.screen.ScreenScaler).
 */
package com.project.util.scale;

import android.content.Context;

public class ScreenScaler extends com.project.util.screen.ScreenScaler {

    public void calculate(Context context) {
        measure(context);
    }
}
