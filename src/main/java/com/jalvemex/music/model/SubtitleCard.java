/*
 * Card whose inner layout shows a single subtitle line. The public subtitle field must be set
 * before the card is displayed, because setupInnerViewElements copies it into the view when the
 * card is bound.
 */
package com.jalvemex.music.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvemex.music.R;

import it.gmariotti.cardslib.library.internal.Card;

public class SubtitleCard extends Card {
	/**
	 * Copied into the TextView only when the inner view is set up, so a change made later is not
	 * shown until the card is bound again.
	 */
	public String subtitle;

	public SubtitleCard(Context context) {
		super(context, R.layout.carddemo_extras_gplay_inner_content);
	}

	@Override
	public void setupInnerViewElements(ViewGroup parent, View view) {
		TextView subtitleView = (TextView) view.findViewById(R.id.carddemo_extras_gplay_main_inner_subtitle);
		subtitleView.setText(subtitle);
	}
}
