/*
 * Shows three guide images in a swipeable ViewPager and returns RESULT_OK when the enter button is
 * tapped. The ImageViews are built once in onCreate, and MyAdapter adds and removes those same
 * views as pages come and go. onPageSelected shows the enter button only on the last page.
 * onResume and onPause report the "app_start" page to MobclickAgent analytics.
 */
package com.ixnenia.customer.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixnenia.customer.R;
import com.umeng.analytics.MobclickAgent;

public class GuidingActivity extends Activity implements ViewPager.OnPageChangeListener {

	private View mEnterBtn;

	private final static int[] IMG_IDS = new int[] { R.drawable.guide_01,
			R.drawable.guide_02, R.drawable.guide_03, };

	private ImageView[] mImageViews;

	final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mImageViews = new ImageView[IMG_IDS.length];
		// One ImageView per drawable, created up front and reused by the adapter for the life of
		// the screen.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView rImageView = new ImageView(this);
			rImageView.setBackgroundResource(IMG_IDS[i]);
			mImageViews[i] = rImageView;
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this);
		mEnterBtn = findViewById(R.id.layout_enter);
		mEnterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			Log.i(TAG, "getCount:" + IMG_IDS.length);
			return IMG_IDS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.i(TAG, "isViewFromObject:" + (view == object));
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.i(TAG, "destroyItem:" + position);
			((ViewPager) container).removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.i(TAG, "instantiateItem:" + position);
			((ViewPager) container).addView(mImageViews[position], 0);
			return mImageViews[position];
		}

	}

	@Override
	protected void onResume() {
		/**
		 * 统计页面
		 */
		MobclickAgent.onPageStart("app_start");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		/**
		 * 统计页面
		 */
		MobclickAgent.onPageEnd("app_start");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// With three images only position 2 shows the enter button; swiping back to an earlier
		// page hides it again.
		if (position == IMG_IDS.length - 1) {
			mEnterBtn.setVisibility(View.VISIBLE);
		} else {
			mEnterBtn.setVisibility(View.GONE);
		}
	}
}
