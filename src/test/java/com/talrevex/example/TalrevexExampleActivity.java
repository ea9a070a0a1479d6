/*
 * Builds a screen that stacks fourteen ad views in a vertical, scrolling list, each made with this
 * activity as its context. The array order fixes each view's index in the list that
 * TalrevexExample.open() reads back, and the tests rely on it: index 6 is the dice view and index
 * 10 the zipper video view.
 */
package com.talrevex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talrevex.advertisement.banner.BannerView;
import com.talrevex.advertisement.bottom.rotator.smail.AdRotatorBottomView;
import com.talrevex.advertisement.dice.AdDiceView;
import com.talrevex.advertisement.full.AdFullView;
import com.talrevex.advertisement.marquee.AdMarqueeView;
import com.talrevex.advertisement.media.AdMediaView;
import com.talrevex.advertisement.open.AdOpenView;
import com.talrevex.advertisement.zipper.image.AdZipperImageView;
import com.talrevex.advertisement.zipper.video.AdZipperVideoView;

/**
 * Example host screen: places each of the 14 self-loading ad views, one under the other, as an
 * app would. Each view sends its own request and shows its ad, or hides itself.
 */
public class TalrevexExampleActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View[] ads = { new BannerView(this), new AdMarqueeView(this),
				new com.talrevex.advertisement.bottom.big.AdBottomView(this),
				new com.talrevex.advertisement.bottom.medium.AdBottomView(this),
				new com.talrevex.advertisement.bottom.smail.AdBottomView(this), new AdRotatorBottomView(this),
				new AdDiceView(this), new com.talrevex.advertisement.shadow.medium.AdShadowView(this),
				new com.talrevex.advertisement.shadow.smail.AdShadowView(this), new AdZipperImageView(this),
				new AdZipperVideoView(this), new AdMediaView(this), new AdOpenView(this), new AdFullView(this) };
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// Full width and content height for each view; a view set to GONE takes no room.
		for (View ad : ads)
			list.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		// A ScrollView takes a single child, so the list goes inside it and the scroll becomes the
		// content view.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}
}
