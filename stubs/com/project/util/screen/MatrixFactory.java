/*
 * Stand-in for the com.project utility package (not served): the screen scaler under the name
 * that the zipper ads use (see ScreenScaler).
 */
package com.project.util.screen;

import android.content.Context;

public class MatrixFactory extends ScreenScaler {

    public void generate(Context context) {
        measure(context);
    }
}
