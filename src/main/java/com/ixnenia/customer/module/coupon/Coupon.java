/*
 * Groups the coupon API: MODEL names the response fields, and three request classes extend
 * KDLRestClientUsage to build the calls. Each field key is a nested class whose NAME is that
 * class's own simple name. Each request class gets its URL path from KDLHttpConst.getPath for its
 * own class, adds its form parameters, then defers to the superclass. getCouponList sends no extra
 * parameters, getAvailableCouponList sends the order id, and lockCoupon sends the order and coupon
 * ids. A caller builds one, optionally bound to an activity, and posts it, as CouponListActivity
 * does.
 */
package com.ixnenia.customer.module.coupon;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

public class Coupon
{
	/**
	 * One formatter instance is shared by begin_time and end_time, so the two fields always parse
	 * and format the same pattern. SimpleDateFormat keeps mutable state, so threads must not use
	 * it at the same time.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static class MODEL
	{
		private MODEL() {}
		
		public static class couponid
		{
			/**
			 * getSimpleName returns the nested class's own name, so NAME is "couponid"; renaming
			 * the class changes the key read from the response.
			 */
			public static final String	NAME				= couponid.class.getSimpleName();
		}
		
		public static class company_name
		{
			public static final String	NAME				= company_name.class.getSimpleName();
		}
		
		public static class begin_time
		{
			public static final String	NAME				= begin_time.class.getSimpleName();
			public static final SimpleDateFormat timeFromat = TIME_FORMAT;
		}
		
		public static class end_time
		{
			public static final String	NAME				= end_time.class.getSimpleName();
			public static final SimpleDateFormat timeFromat = TIME_FORMAT;
		}
		
		public static class will_expire
		{
			public static final String	NAME				= will_expire.class.getSimpleName();
		}
		
	    public static class status
		{
			/**
			 * Locked (150) falls between Available and Used; CouponListActivity draws Locked and
			 * Used coupons with the same look.
			 */
			public static final int	Available               = 100;
			public static final int	Used                    = 200;
			public static final int	Overtime                = 300;
			public static final int	Locked                  = 150;
			
			public static final String	NAME				= status.class.getSimpleName();
		}
	    
	    public static class value
		{
			public static final String	NAME				= value.class.getSimpleName();
		}
	}
	
	
	public static class getCouponList extends KDLRestClientUsage
	{
		@Override
		protected String getRelativeUrl()
		{
			// The endpoint path is looked up by class, so renaming this class changes which path
			// is requested.
			return KDLHttpConst.getPath(getCouponList.class);
		}

		public getCouponList()
		{
			// With no activity, mKDLActivity (inherited) is left null.
			this(null);
		}
		
		public getCouponList(KDLActivity kdlActivity)
		{
			mKDLActivity = kdlActivity;
		}
		
		@Override
		protected RequestParams getRequestParams(RequestParams requestParams)
		{
			// Adds no parameters of its own before deferring to the superclass.
			return super.getRequestParams(requestParams);
		}
		
		
		/**
		 * Extending MODEL lets callers reach the field keys as Response.couponid.NAME and so on.
		 */
		public static class Response extends MODEL {}
	}
	
	
	public static class getAvailableCouponList extends KDLRestClientUsage
	{
		private int		mOrderId;
		
		@Override
		protected String getRelativeUrl()
		{
			return KDLHttpConst.getPath(getAvailableCouponList.class);
		}

		public getAvailableCouponList(int orderId)
		{
			this(orderId, null);
		}
		
		public getAvailableCouponList(int orderId, KDLActivity kdlActivity)
		{
			mOrderId         = orderId;
			mKDLActivity     = kdlActivity;
		}
		
		@Override
		protected RequestParams getRequestParams(RequestParams requestParams)
		{
			// The order id is sent as its decimal string under the key "orderid".
			requestParams.add(Request.orderid.NAME, String.valueOf(mOrderId));
			return super.getRequestParams(requestParams);
		}
		
		
		public static class Response extends MODEL {}
		
		public static class Request
		{
			public static class orderid
			{
				public static final String NAME = orderid.class.getSimpleName();
			}
		}
	}
	
	
	public static class lockCoupon extends KDLRestClientUsage
	{
		private int		mOrderId;
		private int mCouponId;
		
		@Override
		protected String getRelativeUrl()
		{
			return KDLHttpConst.getPath(lockCoupon.class);
		}

		public lockCoupon(int orderId, int couponId)
		{
			this(orderId, couponId, null);
		}
		
		public lockCoupon(int orderId, int couponId, KDLActivity kdlActivity)
		{
			mOrderId         = orderId;
			mCouponId = couponId;
			mKDLActivity     = kdlActivity;
		}
		
		@Override
		protected RequestParams getRequestParams(RequestParams requestParams)
		{
			requestParams.add(Request.orderid.NAME, String.valueOf(mOrderId));
			// Both ids go out as decimal strings; the keys come from the Request nested class
			// names.
			requestParams.add(Request.couponid.NAME, String.valueOf(mCouponId));
			return super.getRequestParams(requestParams);
		}
		
		
		public static class Response {}
		
		public static class Request
		{
			public static class orderid
			{
				public static final String NAME = orderid.class.getSimpleName();
			}
			
			public static class couponid 
			{
				public static final String NAME = couponid.class.getSimpleName();
			}
		}
	}
}
