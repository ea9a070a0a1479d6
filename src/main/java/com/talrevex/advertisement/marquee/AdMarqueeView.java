package com.talrevex.advertisement.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.project.util.screen.ScreenScaler;

/**
 * Scrolling text ad. Building the view builds its own layout and requests an ad. It hides itself
 * when loading fails or returns no ads.
 */
public class AdMarqueeView extends HorizontalScrollView {

	private MarqueeState marqueeState;

	private MarqueeScroller marqueeScroller;

	public AdMarqueeView(Context context) {
		super(context);
		initMarquee(context);
	}

	public AdMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMarquee(context);
	}

	private void initMarquee(Context context) {
		marqueeState = new MarqueeState(this);
		marqueeScroller = new MarqueeScroller();

		marqueeState.context = context;
		marqueeState.scrollView = this;

		// Scales against a 640x1136 design size before the scroller builds the layout and sends
		// the request.
		ScreenScaler screen = new ScreenScaler();
		screen.setDesignSize(640, 1136);
		screen.apply(marqueeState.context);

		marqueeState.prefs = marqueeState.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE); 

		// Must run last: the scroller reads context, scrollView and prefs set above.
		marqueeScroller.init(marqueeState);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The scroll goes on (or starts, for an ad shown before the view was attached).
		if (marqueeScroller.contentLayout != null) {
			marqueeScroller.handler.post(marqueeScroller.scrollTask);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The scroll task reposts itself, so it is stopped here, or it would run on after the screen
		// has closed.
		marqueeScroller.handler.removeCallbacks(marqueeScroller.scrollTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 设置广告文字颜色，默认黑色。
	 */
	public void setTestColor(int color) {
		if (marqueeState != null)
			marqueeState.textColor = color;
		if (marqueeScroller != null)
			marqueeScroller.applyTextColor(marqueeState);
	}

}
