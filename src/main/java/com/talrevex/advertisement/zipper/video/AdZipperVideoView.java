/*
 * RelativeLayout hosting the video ad: both constructors create the controller and the shared
 * state, point the state's container at this view, and open the preferences before handing over.
 */
package com.talrevex.advertisement.zipper.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.screen.MatrixFactory;

public class AdZipperVideoView extends RelativeLayout {
    private AdZipperVideoController controller;
    private AdZipperVideoState state;

    public AdZipperVideoView(Context context) {
        super(context);
        init(context);
    }

    public AdZipperVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        controller = new AdZipperVideoController();
        state = new AdZipperVideoState(this);
        state.context = context;
        state.container = AdZipperVideoView.this;

        // 生成基础矩阵
        MatrixFactory factory = new MatrixFactory();
        factory.setBaseSize(640, 1136);
        factory.generate(state.context);
        state.prefs = state.context.getSharedPreferences(
                "MdbsUserData", Context.MODE_PRIVATE);
        // Runs last: the layout it builds reads mdbsRateX from the preferences opened just above,
        // after the matrix was generated.
        controller.init(state);
    }
}
