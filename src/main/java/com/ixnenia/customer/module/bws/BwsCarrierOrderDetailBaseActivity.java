/*
 * Shared base for the carrier's order-detail screens. It hides the parent's progress layouts after
 * setup and fetches status through the model's carrier-specific call. On every status refresh it
 * hides the sign-code row. When the sender or recipient address is tapped, it opens the map with
 * that point and the carrier's position.
 */
package com.ixnenia.customer.module.bws;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.object.BwsOrder;

public abstract class BwsCarrierOrderDetailBaseActivity extends
		BwsOrderDetailBaseActivity {
	
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		super.onCreateInit(savedInstanceState);
		// Both are null-checked because not every layout under this base need contain them.
		if (mLayoutProgress != null) {
			mLayoutProgress.setVisibility(View.GONE);
		}
		if (mLayoutProgressText != null) {
			mLayoutProgressText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getOrderStatus(boolean isShowProgressFlag) {
		// Without a positive order id, no status request is sent.
		if (mOrderId > 0) {
			BwsOrderDetailModel model = (BwsOrderDetailModel) getModel();
			model.getCarrierOrderStatus(Action.getCarrierOrderStatus.name(),
					mOrderId, isShowProgressFlag);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onOrderStatusFreshed(BwsOrder bwsOrder) {
		super.onOrderStatusFreshed(bwsOrder);
		((TableRow)findViewById(R.id.tr_sign_code)).setVisibility(View.GONE);
	}

	@Override
	public void onPostExecuteSuccessful(String action) {
		super.onPostExecuteSuccessful(action);
	}

	@Override
	public void onPostExecuteFailed(String action, String errorMessage) {
		super.onPostExecuteFailed(action, errorMessage);
	}
	
	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sender_address:
			// The map opens only with a non-empty address and both coordinates above zero;
			// otherwise the tap does nothing.
			if (!TextUtils.isEmpty(mSenderAddress) && mSenderLocationLng > 0
					&& mSenderLocationLat > 0) {
				Intent intent = new Intent(this, BwsMapActivity.class);
				intent.putExtra("bwsAddressType",
						BwsCustomerCalculatePriceActivity.AddressType.sender);
				intent.putExtra("bwsAddress", mSenderAddress);
				intent.putExtra("lng", mSenderLocationLng);
				intent.putExtra("lat", mSenderLocationLat);
				// The carrier's own position goes along with the target address, for both address
				// types.
				intent.putExtra("carrierLng", mCarrierLocationLng);
				intent.putExtra("carrierLat", mCarrierLocationLat);

				startActivity(intent);
			}
			break;
		case R.id.tv_recipient_address:
			if (!TextUtils.isEmpty(mReceiverAddress) && mReceiverLocationLng > 0
					&& mReceiverLocationLat > 0) {
				Intent intent = new Intent(this, BwsMapActivity.class);
				intent.putExtra("bwsAddressType",
						BwsCustomerCalculatePriceActivity.AddressType.receiver);
				intent.putExtra("bwsAddress", mReceiverAddress);
				intent.putExtra("lng", mReceiverLocationLng);
				intent.putExtra("lat", mReceiverLocationLat);
				intent.putExtra("carrierLng", mCarrierLocationLng);
				intent.putExtra("carrierLat", mCarrierLocationLat);

				startActivity(intent);
			}
			break;
		default:
			// Any other view id goes to the parent's click handling.
			super.onBtnClick(v);
		}
	}

}
