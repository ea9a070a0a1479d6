/*
 * Full-screen ad view that hands all setup to a FullAdController.
 */
package com.talrevex.advertisement.full;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdFullView extends RelativeLayout {
	private FullAdController controller;
	public AdFullView(Context context) {
		super(context);
		init(context);
	}

	public AdFullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		controller = new FullAdController();
		controller.init(this, context);
	}
}
