/*
 * Groups two request descriptions, address and expressInfo, each of which sends a latitude and
 * longitude to a path looked up by its class in KDLHttpConst. Both store the coordinates when
 * constructed, add them as lat and lng parameters, and then pass the params on to the inherited
 * getRequestParams. Parameter and response key names come from the simple names of nested classes,
 * so Request.lat.NAME is "lat" and Response.company.NAME is "company".
 */
package com.ixnenia.customer.module.home;

import com.ixnenia.framework.KDLActivity;
import com.ixnenia.framework.model.KDLHttpConst;
import com.ixnenia.framework.rest.KDLRestClientUsage;
import com.loopj.android.http.RequestParams;

public  abstract class Location {
	
//按经纬度请求地址信息
	public static class address extends KDLRestClientUsage{

		private double mLat;
		private double mLng;

		public address(double lat, double lng) {
			// Without an activity, the inherited mKDLActivity is set to null.
			this(lat, lng, null);
		}

		public address(double lat, double lng , KDLActivity activity) {
			this.mLat = lat;
			this.mLng = lng;

			mKDLActivity = activity;
		}

		@Override
		protected String getRelativeUrl() {
			return KDLHttpConst.getPath(address.class);
		}

		@Override
		protected RequestParams getRequestParams(RequestParams requestParams) {
			// Coordinates are sent as decimal strings, so 39.9 becomes "39.9", and they are added
			// before the superclass sees the params.
			requestParams.add(Request.lat.NAME, String.valueOf(mLat));
			requestParams.add(Request.lng.NAME, String.valueOf(mLng));

			return super.getRequestParams(requestParams);
		}

		protected double getLat() {
			return mLat;
		}

		protected double getLng() {
			return mLng;
		}

		/**
		 * Renaming these nested classes changes the parameter names sent in the request.
		 */
		public static class Request {

			public static class lat {
				public static final String NAME = lat.class
						.getSimpleName();
			};

			public static class lng {
				public static final String NAME = lng.class
						.getSimpleName();
			};
		}

		public static class Response {

		}
	}
//按经纬度得到快递公司信息
	public static class expressInfo extends KDLRestClientUsage{

		private double mLat;
		private double mLng;

		public expressInfo(double lat, double lng) {
			this(lat, lng, null);
		}

		public expressInfo(double lat, double lng , KDLActivity activity) {
			this.mLat = lat;
			this.mLng = lng;

			mKDLActivity = activity;
		}

		@Override
		protected String getRelativeUrl() {
			return KDLHttpConst.getPath(expressInfo.class);
		}

		@Override
		protected RequestParams getRequestParams(RequestParams requestParams) {
			requestParams.add(Request.lat.NAME, String.valueOf(mLat));
			requestParams.add(Request.lng.NAME, String.valueOf(mLng));

			return super.getRequestParams(requestParams);
		}

		public static class Request {

			public static class lat {
				public static final String NAME = lat.class
						.getSimpleName();
			};

			public static class lng {
				public static final String NAME = lng.class
						.getSimpleName();
			};
		}

		public static class Response {

		    public static class company {
		        public static final String NAME = company.class.getSimpleName();
		    }

		    public static class courier {
		        public static final String NAME = courier.class.getSimpleName();
		    }
		}
	}
}
