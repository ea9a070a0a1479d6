package com.talrevex.advertisement.bottom.rotator.smail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// 主広告のレイアウト
// 他のホストレイアウトに配置して使う
// 画像またはウェブページの横いっぱい表示
public class AdRotatorBottomView extends RelativeLayout {
	/**
	 * All ad state and scheduling live in the controller. The view only hosts the image and web
	 * view that it adds.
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
}
