/*
 * Displays a square advertisement with a close button. The setup order is the same as the
 * banner's: a DiceAdState gets its context, container and prefs, and then DiceAdLoader.load builds
 * the children, binds the listeners and requests ads.
 */
package com.talrevex.advertisement.dice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.project.util.scale.ScreenScaler;

public class AdDiceView extends RelativeLayout {
	private DiceAdState adState;
	private DiceAdLoader loader;
	
	public AdDiceView(Context context) {
		super(context);
		init(context);
	}

	public AdDiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Both constructors run this. Prefs and container must be set before load, because DiceAdViews
	 * reads prefs and adds children to the container.
	 */
	private void init(Context context) {
		adState = new DiceAdState(this);
		loader = new DiceAdLoader();
		adState.context = context;
		adState.container = this;
		adState.prefs = adState.context.getSharedPreferences("MdbsUserData", Context.MODE_PRIVATE);
		ScreenScaler scaler = new ScreenScaler();
		scaler.setBaseSize(640, 1136);
		scaler.calculate(adState.context);
		loader.load(adState);
	}

}
