package com.talrevex.advertisement.bottom.rotator.smail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// 主広告のレイアウト
// 他のホストレイアウトに配置して使う
// 画像またはウェブページの横いっぱい表示
public class AdRotatorBottomView extends RelativeLayout {
	/**
	 * All ad state and scheduling live in the controller. The view hosts the image and web view
	 * that it adds, and stops the refresh while it is out of its window.
	 */
	private AdRotatorController controller;
	public AdRotatorBottomView(Context context) {
		super(context);
		init(context);
	}
	public AdRotatorBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context){
		controller=new AdRotatorController();
		controller.start(context,this);
	}
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The refresh goes on, once, unless a failed or empty load has hidden the view.
		controller.handler.removeCallbacks(controller.refreshTask);
		if(getVisibility()!=GONE){
			controller.handler.post(controller.refreshTask);
		}
	}
	@Override
	protected void onDetachedFromWindow(){
		// The refresh task reposts itself, so it is stopped here, or it would run on after the
		// screen has closed.
		controller.handler.removeCallbacks(controller.refreshTask);
		super.onDetachedFromWindow();
	}
}
