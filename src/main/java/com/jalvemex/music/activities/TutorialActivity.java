/*
 * Shows a five-page swipeable image tutorial with a row of page dots and saves a first-start flag
 * when the user finishes. onCreate reports the screen to Google Analytics and wires the finish
 * button. It then builds the image list, the ViewPager and the dots in an order the later steps
 * depend on. The page-change listener recolours the dots and swaps the dots row for the finish
 * button on the last page. onStart and onStop report the activity's visible span to Google
 * Analytics.
 */
package com.jalvemex.music.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalvemex.music.GlobalTempleMusics;
import com.jalvemex.music.R;
import com.jalvemex.music.TrackerType;

import java.util.ArrayList;

public class TutorialActivity extends ActionBarActivity {

	private ViewPager viewPager;
	private TutorialPagerAdapter pagerAdapter;
	/**
	 * Drawable resource ids for the pages, stored as Integer in a raw list; TutorialPagerAdapter
	 * reads this list directly to pick each page's image.
	 */
	ArrayList pageImages;
	LinearLayout dotsContainer;
	int pageCount;
	/**
	 * One bullet TextView per page, indexed by page position; built in setupDots and recoloured by
	 * pageChangeListener.
	 */
	TextView[] dots;
	Button finishButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// 啟動google analytics
		Tracker tracker = ((GlobalTempleMusics) getApplication()).getTracker(
				TrackerType.APP_TRACKER);
		tracker.setScreenName("TutorialActivity"); // Google
												// analytics
		tracker.send(new HitBuilders.AppViewBuilder().build()); // Google analytics

		// 宣告完成按鈕元件
		finishButton = (Button) findViewById(R.id.finishButtom);
		// 設定完成按鈕功能
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 設定首次使用標籤附屬檔
				// 寫入cache
				SharedPreferences cache = getSharedPreferences("jalvemexMusicCache",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = cache.edit();
				// The flag is stored as true in the private "jalvemexMusicCache" preferences, and
				// commit writes it before the activity finishes.
				editor.putBoolean("user_first_start_application", true);
				editor.commit();
				
				// RESULT_OK goes back to an activity that started this one for a result, telling
				// it the tutorial was completed; leaving with Back returns the default
				// RESULT_CANCELED instead.
				setResult(RESULT_OK);
				finish();
			}
		});

		// loadPageImages sets viewPager and pageImages, which setupViewPager uses, and
		// setupViewPager sets pagerAdapter, whose count setupDots reads, so these three calls
		// cannot be reordered.
		loadPageImages();// 取得頁碼圖片
		setupViewPager();// 設定頁卡
		setupDots();// 設定頁卡底部小點(dots)

	}

	/**
	 * 取得頁面圖片資訊
	 * */
	private void loadPageImages() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pageImages = new ArrayList();

		pageImages.add(R.drawable.android_intro_p1);
		pageImages.add(R.drawable.android_intro_p2);
		pageImages.add(R.drawable.android_intro_p3);
		pageImages.add(R.drawable.android_intro_p4);
		pageImages.add(R.drawable.android_intro_p5);
	}

	/**
	 * 設定dots
	 * */
	private void setupDots() {
		// 宣告dots的容器久元件
		dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);
		// 取得頁卡數量
		pageCount = pagerAdapter.getCount();
		// 宣告dot的dynamic陣列
		dots = new TextView[pageCount];
		// 設定dots
		for (int i = 0; i < pageCount; i++) {

			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml(" &#8226; "));
			dots[i].setTextSize(30);
			dots[i].setTextColor(getResources().getColor(
					android.R.color.darker_gray));

			dotsContainer.addView(dots[i]);

		}

		// The pager starts on page 0, so its dot gets the theme colour; this indexes dots[0], so
		// pageImages must hold at least one entry (it holds five).
		dots[0].setTextColor(getResources().getColor(
				R.color.theme_color_primary));// 主題色

	}

	/**
	 * 設定頁卡
	 * */
	private void setupViewPager() {
		// ViewPager Adapter
		pagerAdapter = new TutorialPagerAdapter(this, pageImages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * 改變dots的顏色 OnPageChangeListener
	 * */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset to grey before the selected one is coloured, so exactly one dot
			// is highlighted; position stays below pageCount because both come from the same
			// adapter.
			for (int i = 0; i < pageCount; i++) {
				dots[i].setTextColor(getResources().getColor(
						android.R.color.darker_gray));
			}
			dots[position].setTextColor(getResources().getColor(
					R.color.theme_color_primary));// 主題色

			// 'Finish' button is shown on last page
			if (position == pageCount - 1) {

				// With five pages, position 4 is the last: the dots row leaves the layout and the
				// finish button appears; swiping back to pages 0 to 3 reverses this.
				dotsContainer.setVisibility(View.GONE);
				finishButton.setVisibility(View.VISIBLE);
			}
			else {

				dotsContainer.setVisibility(View.VISIBLE);
				finishButton.setVisibility(View.GONE);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	// 執行Google Analytics ((start))
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	// ((end))

}
