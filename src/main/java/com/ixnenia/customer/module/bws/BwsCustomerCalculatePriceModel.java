/*
 * Sends the price request for the calculate screen and keeps the parsed quote for that screen to
 * read. postGetPricesRequest posts a BwsGetPrices request. On success the response data becomes a
 * BwsPrice stored in mPrice before the activity's onPostExecuteSuccessful runs, so getBwsPrice
 * returns it there. Any other result passes the server message to onPostExecuteFailed.
 */
package com.ixnenia.customer.module.bws;

import com.ixnenia.customer.KDLCustomerModel;
import com.ixnenia.customer.module.KDLCustomerActivity;
import com.ixnenia.customer.module.bws.object.BwsPrice;
import com.ixnenia.framework.model.KDLResponse;

import org.json.JSONObject;

public class BwsCustomerCalculatePriceModel extends KDLCustomerModel {
	
	private BwsPrice mPrice;

	public BwsCustomerCalculatePriceModel(KDLCustomerActivity activity) {
		super(activity);
	}

	public void postGetPricesRequest(String action, 
									 double fromLng, 
									 double fromLat, 
									 double toLng, 
									 double toLat,
									 float weight) {
		new BwsGetPrices(action, fromLng, fromLat, toLng, toLat, weight).post();
	}
	
	public BwsPrice getBwsPrice() {
		return mPrice;
	}
	
	private class BwsGetPrices extends Bws.getPrices {

		/**
		 * The action name is handed back unchanged so the activity can pick its handler.
		 */
		private String mAction;
		
		public BwsGetPrices(String action, double fromLng, double fromLat,
				double toLng, double toLat, float weight) {
			super(fromLng, fromLat, toLng, toLat, weight, BwsCustomerCalculatePriceModel.this.getActivity());
			mAction = action;
		}

		@Override
		protected void onHttpResultSuccess(KDLResponse response) {
			try {
				JSONObject data = response.getData();
				mPrice = new BwsPrice(data);

				BwsCustomerCalculatePriceModel.this.getActivity().onPostExecuteSuccessful(mAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onHttpResultSuccess(response);
		}

		@Override
		protected void onHttpResultOther(KDLResponse response) {
			BwsCustomerCalculatePriceModel.this.getActivity().onPostExecuteFailed(mAction, response.getErrmsg());
			super.onHttpResultOther(response);
		}

	}
}
