/*
 * Hosts the medium bottom ad; both constructors build its state, run the screen-rate calculation
 * on a 640 by 1136 base, open the MdbsUserData preferences, then start the ad load.
 */
package com.talrevex.advertisement.bottom.medium;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.screen.ScreenRateCalculator;

// 主広告のレイアウト
// 他のホストレイアウトに配置して使う
// 画像の横いっぱい表示
public class AdBottomView extends RelativeLayout {
	private AdBottomState state;
	private AdBottomLoader loader;

	public AdBottomView(Context context) {
		super(context);
		init(context);
	}

	public AdBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Everything here must come before load, because the layout step reads context, view and prefs
	 * from state.
	 */
	private void init(Context context){
		state = new AdBottomState(this);
		loader = new AdBottomLoader();
		// 親のViewをAdsStateに認識させておく
		state.context = context;
		state.view = this;
		// 表示幅の設定のため
		ScreenRateCalculator calculator = new ScreenRateCalculator();
		calculator.setBaseSize(640, 1136);//xy
		calculator.calculate(state.context);
		//Prefsファイルの準備
		state.prefs = state.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		
		//広告レイアウトの作成
		loader.load(state);
	}
}
