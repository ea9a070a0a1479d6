/*
 * Builds the marquee's view tree. It adds a horizontal LinearLayout to the scroll view and puts
 * one TextView inside it, storing both in the MarqueeState so the scroller can fill and move them.
 */
package com.talrevex.advertisement.marquee;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MarqueeLayoutBuilder {
	
	public static void buildLayout(MarqueeState state) {
		state.scrollView.setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the container to at least the view's width, so short text still
		// spans the marquee.
		state.scrollView.setFillViewport(true);
		// The container must exist before the text view, because the text view is added to it.
		buildContainer(state);
		buildTextView(state);
	}
	
	private static void buildTextView(MarqueeState state) {
		state.textView = new TextView(state.context);
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		state.textView.setLayoutParams(textParam);
		state.textView.setGravity(Gravity.CENTER_VERTICAL);
		state.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);	
		
		state.container.addView(state.textView);
	}

	private static void buildContainer(MarqueeState state) {
		state.container = new LinearLayout(state.context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		state.container.setLayoutParams(containerParams);
		state.container.setOrientation(LinearLayout.HORIZONTAL);
		state.container.setGravity(Gravity.CENTER_VERTICAL);
		state.scrollView.addView(state.container);
	}

}
