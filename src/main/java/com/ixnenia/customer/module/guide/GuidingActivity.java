/*
 * Runs a three-page image guide before the dashboard. onCreate builds one ImageView per drawable
 * in IMG_IDS and hands them to MyAdapter for the ViewPager. It also registers this activity as the
 * page listener, which shows the enter button only on the last page. Tapping that button records
 * firstEnter as false in shared preferences, forwards the location extras this activity was
 * started with to DashboardActivity, and finishes. onResume and onPause report the page to Umeng
 * analytics.
 */
package com.ixnenia.customer.module.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsInfo;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.framework.KDLApplication;
import com.umeng.analytics.MobclickAgent;

public class GuidingActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	final String TAG = getClass().getSimpleName();
	
	private final static int[] IMG_IDS = new int[] { R.drawable.guide_01,
			R.drawable.guide_02, R.drawable.guide_03 };
	/**
	 * Built once in onCreate and reused: the adapter adds and removes these same views rather than
	 * creating new ones for each page.
	 */
	private ImageView[] mImageViews;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mImageViews = new ImageView[IMG_IDS.length];
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i] = new ImageView(this);
			mImageViews[i].setBackgroundResource(IMG_IDS[i]);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.viewPager);
		vp.setAdapter(new MyAdapter());
		vp.setOnPageChangeListener(this);
		mEnterBtn = findViewById(R.id.layout_enter);
		mEnterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences sp = KDLApplication
						.getSharedPreferences();
				sp.edit().putBoolean("firstEnter", false).commit();
				// Forwards the caller's bwsInfo, currentCity, lng and lat. Missing coordinates
				// become 0 and a missing bwsInfo becomes an empty instance, so DashboardActivity
				// always receives all four extras.
				Intent intent = getIntent();
				BwsInfo bwsInfo = intent.getParcelableExtra("bwsInfo");
				String currentCity = intent.getStringExtra("currentCity");
				double lng = intent.getDoubleExtra("lng", 0);
				double lat = intent.getDoubleExtra("lat", 0);
				
				if (bwsInfo == null) {
					bwsInfo = new BwsInfo();
				}
				Intent newIntent = new Intent();
				newIntent.putExtra("bwsInfo", bwsInfo);
				newIntent.putExtra("currentCity", currentCity);
				newIntent.putExtra("lng", lng);
				newIntent.putExtra("lat", lat);				
				newIntent.setClass(GuidingActivity.this, DashboardActivity.class);
				startActivity(newIntent);
				// Finishing takes the guide off the back stack, so Back from the dashboard does
				// not return here.
				finish();
			}
		});		
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("app_start"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("app_start"); // 保证 onPageEnd 在
												// onPause
												// 之前调用,因为 onPause
												// 中会保存信息
		MobclickAgent.onPause(this);
		super.onPause();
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
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private View mEnterBtn;

	@Override
	public void onPageSelected(int position) {
		// The enter button only shows on the last guide page
		if (position == IMG_IDS.length - 1) {
			mEnterBtn.setVisibility(View.VISIBLE);
		} else {
			mEnterBtn.setVisibility(View.GONE);
		}
	}
}
