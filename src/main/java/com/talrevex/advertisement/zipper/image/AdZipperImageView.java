/*
 * RelativeLayout that hosts the image ad; both constructors create a controller and pass this view
 * as the container that the ad children are added to.
 */
package com.talrevex.advertisement.zipper.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdZipperImageView extends RelativeLayout {
    private AdZipperImageController controller;

    public AdZipperImageView(Context context) {
        super(context);
        init(context);
    }

    public AdZipperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        controller = new AdZipperImageController();
        controller.init(this, context);
    }
}
