/*
 * Lists the user's coupons in a pull-to-refresh list, in one of two modes chosen at creation. If
 * the intent carries a COUPON_LIST extra, that list is shown, and tapping a row returns the chosen
 * coupon under COUPON_ITEM as the activity result. Otherwise the list is fetched from the server
 * on create and on each pull. The adapter and the HTTP callback share mCouponList, which the
 * callback clears, refills and then reports to the adapter. Row touches go through onTouch, which
 * uses mSelected to track a press from down to up.
 */
package com.ixnenia.customer.module.coupon;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.coupon.Coupon.MODEL;
import com.ixnenia.customer.module.coupon.Coupon.getCouponList;
import com.ixnenia.customer.module.coupon.object.Coupon;
import com.ixnenia.framework.model.KDLResponse;
import com.widget.PullToRefreshListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponListActivity extends TitleActivity implements View.OnTouchListener, PullToRefreshListView.IPullToRefreshListViewListener
{
	public static final String COUPON_LIST                            = "couponList";
	public static final String COUPON_ITEM                            = "couponItem";
	
	private PullToRefreshListView mListView;
	/**
	 * Built before mCouponList is assigned; getCount guards against null, so attaching it early is
	 * harmless.
	 */
	private CouponAdapter mCouponAdapter = new CouponAdapter();
	private List<Coupon>          mCouponList;
	private boolean               mSelectable;
	private boolean               mSelected;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_coupon_list;
	}

	@Override
	public void onCreateInit(Bundle bundle)
	{
		mListView = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		mListView.setOnRefreshListener(this); 
		mListView.setAdapter(mCouponAdapter);
		
		// A list passed in by the caller means the user is picking a coupon
		mCouponList = (ArrayList<Coupon>) getIntent().getSerializableExtra(COUPON_LIST);
		// Set only here, so selection mode stays fixed for the life of the activity.
		mSelectable = (mCouponList != null);
		
		if (mSelectable == true)
		{
			mCouponAdapter.notifyDataSetChanged();
		}
		else
		{
			// An empty list must exist before the request, because the success callback starts by
			// calling clear on it.
			mCouponList = new ArrayList<Coupon>();
			
			requestCouponList(true);
		}
	}
	
	
	/**
	 * The first load passes true to show the progress dialog; a pull refresh passes false.
	 */
	private void requestCouponList(boolean isNeedRequestPopUp) 
	{
		CouponGetCouponList request = new CouponGetCouponList();
		request.setShowProgressDialogFlag(isNeedRequestPopUp);
		request.post();
	}
	
	
	private class CouponGetCouponList extends getCouponList
	{	
		public CouponGetCouponList() 
		{
			// Binds the request to this activity.
			super(CouponListActivity.this);
		}

		@Override
		protected void onHttpResultSuccess(KDLResponse rsp)
		{
			try
			{
				// Clearing first keeps repeated refreshes from appending duplicates. If the data
				// array is null, the list stays empty and the no-coupon label is left as it was.
				mCouponList.clear();
				
				JSONArray couponArray = rsp.getDataArray();
				
				if (couponArray != null)
				{
					int couponCount = couponArray.length();
					if (couponCount > 0)
					{
						((TextView) findViewById(R.id.tv_no_coupon)).setVisibility(View.GONE);
						
						for (int i = 0; i < couponCount; i++)
						{
							mCouponList.add(new Coupon(couponArray.getJSONObject(i)));
						}
						
						Button btnCouponCount = (Button) findViewById(R.id.btn_coupon_count);
						// Counts the coupons flagged willExpire. For example, with 3 coupons of
						// which 2 will expire, the button reads the "before" text, then 2, then
						// the "after" text. With 0, the button is left untouched.
						int recentCount = mCouponAdapter.getRecentCount();
						if (recentCount > 0)
						{
							btnCouponCount.setText(getString(R.string.coupon_count_before) + recentCount + getString(R.string.coupon_count_after));
							btnCouponCount.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						((TextView) findViewById(R.id.tv_no_coupon)).setVisibility(View.VISIBLE);
					}
				}
				
				mCouponAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
			catch (Exception e)
			{
				// Rows added before the failure stay in the list. The adapter is still notified
				// and the refresh stopped, so the pull indicator does not stay spinning.
				mCouponAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
				e.printStackTrace();
			}
		}

		@Override
		protected void onHttpResultOther(KDLResponse rsp)
		{
			// A non-success result keeps the current list and only ends the refresh.
			mListView.stopRefresh();
		}
	}
	
	
	private class CouponAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mCouponList != null ? mCouponList.size() : 0; 
		}

		@Override
		public Object getItem(int position)
		{
			return mCouponList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A new row inflates its views and caches them in a ViewHolder tag; a recycled row
			// reuses the cached views.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(CouponListActivity.this).inflate(R.layout.item_coupon_list, parent, false);
				
				viewHolder = new ViewHolder();
				
				viewHolder.layoutItem         = (FrameLayout) convertView.findViewById(R.id.layout_coupon_item); 
				viewHolder.layoutLeft         = (FrameLayout) convertView.findViewById(R.id.layout_coupon_left);
				viewHolder.tvValue            = (TextView)    convertView.findViewById(R.id.tv_coupon_value);
				viewHolder.tvCompany          = (TextView)    convertView.findViewById(R.id.tv_coupon_company);
				viewHolder.tvRange            = (TextView)    convertView.findViewById(R.id.tv_coupon_range);
				viewHolder.tvExpire           = (TextView)    convertView.findViewById(R.id.tv_coupon_expire);
				viewHolder.ivTag              = (ImageView)   convertView.findViewById(R.id.iv_coupon_tag);
				viewHolder.ivSelect           = (ImageView)   convertView.findViewById(R.id.iv_coupon_select);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Coupon coupon = mCouponList.get(position);
			
			viewHolder.tvValue.setText(getString(R.string.rmb_symbol) + String.valueOf(coupon.getValue()));
			viewHolder.tvCompany.setText(coupon.getCompany());
			viewHolder.tvRange.setText(coupon.getBeginTime() + "-" + coupon.getEndTime());
			
			// Every branch sets the background, the tag image and the expire-label visibility,
			// because a recycled row still shows its previous coupon's state. Any status other
			// than Locked, Used or Overtime, including Available, is drawn as usable.
			switch (coupon.getStatus())
			{
				case MODEL.status.Locked:
				case MODEL.status.Used:
					viewHolder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_left_unavailable);
					viewHolder.ivTag.setImageResource(R.drawable.bg_coupon_used);
					viewHolder.tvExpire.setVisibility(View.GONE);
					break;
					
				case MODEL.status.Overtime:
					viewHolder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_left_unavailable);
					viewHolder.ivTag.setImageResource(R.drawable.bg_coupon_overtime);
					viewHolder.tvExpire.setVisibility(View.GONE);
					
					break;
					
				default: 
					viewHolder.layoutLeft.setBackgroundResource(R.drawable.bg_coupon_left_available);
					// Resource id 0 clears the tag image left by a recycled row.
					viewHolder.ivTag.setImageResource(0);
					
					if (coupon.willExpire() == true)
					{
						viewHolder.tvExpire.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.tvExpire.setVisibility(View.GONE);
					}
			}
			
			// Since mSelectable never changes after creation, no else branch is needed to hide the
			// select icon on recycled rows.
			if (mSelectable == true)
			{
				viewHolder.ivSelect.setVisibility(View.VISIBLE);
				viewHolder.layoutItem.setOnTouchListener(CouponListActivity.this);
			}
			
			return convertView;
		}
		
		
		/**
		 * Counts the coupons whose isAvailable is true, over the whole list.
		 */
		public int getAvailableCount()
		{
			int count = 0;
			for (Coupon coupon : mCouponList)
			{
				if (coupon.isAvailable() == true)
				{
					count++;
				}
			}
			
			return count;
		}
		
		
		public int getRecentCount()
		{
			int count = 0;
			for (Coupon coupon : mCouponList)
			{
				if (coupon.willExpire() == true)
				{
					count++;
				}
			}
			
			return count;
		}
		
		private class ViewHolder
		{
			TextView    tvValue;
			TextView    tvCompany;
			TextView    tvRange;
			FrameLayout layoutItem;
			FrameLayout layoutLeft;
			ImageView   ivTag;
			ImageView   ivSelect;
			TextView    tvExpire;
		}
	}
	

	@Override
	public String getTitleStr()
	{
		return getString(R.string.my_coupon);
	}

	@Override
	public String getRightBtnStr()
	{
		return getString(R.string.coupon_description);
	}

	@Override
	public void onRightBtnClick()
	{
		// Opens the description page; the right button is labelled and given an info icon below.
		startActivity(new Intent(this, CouponDescriptionActivity.class));
	}
	
	
	@Override
	public int getRightBtnLeftDrawable()
	{
		return R.drawable.ic_info_small;
	}
	

	/**
	 * Attached to each row's item layout, in selection mode only. DOWN marks the icon as selected
	 * and returns true so this view keeps receiving the gesture. UP finds the row under the finger
	 * and returns that coupon. CANCEL or OUTSIDE reverts the icon.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) 
	{
		Log.v(getClass().getSimpleName(), String.valueOf(event.getAction()));
		
		boolean ret = false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// mSelected ignores a second DOWN while a press is already in progress.
				if (mSelected == false)
				{
					((ImageView) view.findViewById(R.id.iv_coupon_select)).setImageResource(R.drawable.ic_selected);
					mSelected = true;
					ret = true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				Rect rect = new Rect();
				View touchedView = null;
				int childCount = mListView.getChildCount();
			    
				// Find the list row under the raw touch point
				int[] listViewCoords = new int[2];
				mListView.getLocationOnScreen(listViewCoords);
			    
				// Raw screen coordinates minus the list's screen origin give a point in the list's
				// own space, the same space as the children's hit rects. For example, a list at
				// (0, 200) and a touch at (50, 350) give (50, 150).
				int x = (int) event.getRawX() - listViewCoords[0];
				int y = (int) event.getRawY() - listViewCoords[1];

				for (int i = 0; i < childCount; i++)
				{
					View child = mListView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y))
					{
						touchedView = child;
						break;
					}
				}
				
				
				if (touchedView != null)
				{
					int position = mListView.getPositionForView(touchedView);
					
					Intent intent = new Intent();
					// The list position is taken as one more than the adapter index, so list
					// position 1 returns mCouponList item 0.
					intent.putExtra(CouponListActivity.COUPON_ITEM, (Coupon) mCouponAdapter.getItem(position - 1));
					setResult(RESULT_OK, intent);

					finish();
				}
				else
				{
					((ImageView) view.findViewById(R.id.iv_coupon_select)).setImageResource(R.drawable.ic_unselected);
				}
				// Cleared on every UP so the next press can select again.
				mSelected = false;
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				((ImageView) view.findViewById(R.id.iv_coupon_select)).setImageResource(R.drawable.ic_unselected);
				mSelected = false;
				ret = true;
				break;
		}
		
		return ret;
	}

	@Override
	public void onRefresh()
	{
		// A pull refresh refetches without the progress dialog. In selection mode, this also
		// replaces the passed-in list with the server's list.
		requestCouponList(false);
	}
}
