/*
 * Shows a first-run guide of four swipeable pages. Each page is inflated once up front and handed
 * to a ViewPager. The skip button on any page opens the video library and closes the guide.
 */
package com.um.player.hd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.um.player.hd.videos.UMHDDemoActivity;

/**
 * 首次启动的引导页：四页可滑动，每页的按钮都进入视频库
 */
public class GuideActivity extends Activity {

	/**
	 * PAGES and SKIPS are parallel arrays: the button id at index i is looked up inside the page
	 * at index i, so both must keep the same length and order.
	 */
	private static final int[] PAGES = { R.layout.guide_01, R.layout.guide_02,
			R.layout.guide_03, R.layout.guide_04 };
	private static final int[] SKIPS = { R.id.skip_1, R.id.skip_2,
			R.id.skip_3, R.id.skip_4 };

	/**
	 * Holds the inflated pages for the adapter to attach and detach; it is sized from PAGES, so
	 * getCount matches the layouts.
	 */
	private final View[] pages = new View[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);

		for (int i = 0; i < PAGES.length; i++) {
			// Inflated without a parent; the adapter attaches each page to the pager only when it
			// is instantiated.
			pages[i] = getLayoutInflater().inflate(PAGES[i], null);
			pages[i].findViewById(SKIPS[i]).setOnClickListener(onClickListener);
		}

		ViewPager scrollLayout = (ViewPager) findViewById(R.id.scroll_layout);
		scrollLayout.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page View itself as the key, so identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Detaching only removes the view from the pager; the page stays in pages and is
				// added again on the next instantiateItem.
				container.removeView((View) object);
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(GuideActivity.this, UMHDDemoActivity.class));
			// Finishing takes the guide off the back stack, so Back from the library does not
			// return here.
			finish();
		}
	};
}
