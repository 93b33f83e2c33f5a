/*
 * Computes what the user will actually pay for an order and sends the payment. Typing in the
 * amount field recalculates the payable total, which is the typed amount minus the locked coupon's
 * value and never less than zero. Three requests share the order id and the mCoupon field. The
 * coupon fetch fills mCoupons, the lock request sets mCoupon only when the server agrees, and the
 * pay request reads mCoupon when it is built. A coupon is therefore applied only after it has been
 * locked, and the pay request sends the typed amount together with that coupon's id.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.coupon.Coupon.getAvailableCouponList;
import com.ixnenia.customer.module.coupon.Coupon.lockCoupon;
import com.ixnenia.customer.module.coupon.CouponListActivity;
import com.ixnenia.customer.module.coupon.object.Coupon;
import com.ixnenia.framework.model.KDLResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online payment of an order (extra "orderid"): the user types the amount the courier asks for,
 * may pick one of the order's available coupons (it is locked on the server when picked) and pays
 * through Order/payWithCoupon. Result: RESULT_OK with the paid amount as String extra "value", or
 * RESULT_PROCESSING when the server says the payment is still being processed.
 */
public class OrderDetailPaying extends TitleActivity {
    /**
     * RESULT_FIRST_USER is the first result code Android leaves free for app use, so the caller
     * can tell this result apart from OK and CANCELED.
     */
    public static final int RESULT_PROCESSING = RESULT_FIRST_USER;
    /**
     * onActivityResult only accepts the coupon list's answer when the request code matches this
     * value.
     */
    private static final int REQUEST_COUPON = 2032230;

    private int mOrderId;
    private ArrayList<Coupon> mCoupons = new ArrayList<Coupon>();
    /**
     * The picked coupon, set only after the server locked it for this order.
     */
    private Coupon mCoupon;
    private EditText mShouldPayEt;
    private TextView mCouponTv;
    private TextView mRealPayTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail_paying;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.pay_online);
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        // When the extra is missing, -1 is kept and passed unchanged to every request.
        mOrderId = getIntent().getIntExtra("orderid", -1);
        mShouldPayEt = (EditText) findViewById(R.id.et_should_pay);
        mCouponTv = (TextView) findViewById(R.id.tv_coupon);
        mRealPayTv = (TextView) findViewById(R.id.tv_real_pay);
        mShouldPayEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRealPay();
            }
        });
        // The screen first shows "no coupons" and a total of zero, then the coupon fetch updates
        // the coupon row when its answer arrives.
        updateCouponView();
        updateRealPay();
        new AvailableCouponsRequest().post();
    }

    @Override
    public void onBtnClick(View v) {
        switch (v.getId()) {
        case R.id.layout_coupon:
            pickCoupon();
            break;
        case R.id.btn_pay:
            pay();
            break;
        default:
            super.onBtnClick(v);
            break;
        }
    }

    private void pickCoupon() {
        // An empty coupon list shows a toast instead of opening the coupon screen.
        if (mCoupons.isEmpty()) {
            Toast.makeText(this, "暂无可用优惠券", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, CouponListActivity.class);
        intent.putExtra(CouponListActivity.COUPON_LIST, mCoupons);
        startActivityForResult(intent, REQUEST_COUPON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked coupon is not applied here; it only becomes mCoupon once LockCouponRequest
        // succeeds.
        if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK && data != null) {
            Coupon coupon = (Coupon) data.getSerializableExtra(CouponListActivity.COUPON_ITEM);
            if (coupon != null) {
                new LockCouponRequest(coupon).post();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The typed amount, or -1 when the field is empty or not a number.
     */
    private float getShouldPay() {
        try {
            // For example, " 12.5 " parses to 12.5, while "" or "abc" throws and gives -1.
            return Float.parseFloat(mShouldPayEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private float getRealPay(float shouldPay) {
        // For example, a typed 10 with a coupon worth 15 gives -5, which the next line clamps to
        // 0.
        float real = shouldPay - (mCoupon != null ? mCoupon.getValue() : 0);
        return real > 0 ? real : 0;
    }

    private static String formatMoney(double money) {
        // 12.0 shows as "12", 12.5 stays "12.5".
        return String.valueOf((float) money).replaceAll("[.]0*$", "");
    }

    private void updateRealPay() {
        // An empty, zero or negative amount shows a total of zero instead of applying the coupon.
        float shouldPay = getShouldPay();
        mRealPayTv.setText(getString(R.string.rmb_symbol)
                + formatMoney(shouldPay > 0 ? getRealPay(shouldPay) : 0));
    }

    private void updateCouponView() {
        // A locked coupon takes priority; otherwise the row shows either the "none available" text
        // or how many coupons are available.
        if (mCoupon != null) {
            mCouponTv.setText(mCoupon.getCompany() + " -" + getString(R.string.rmb_symbol)
                    + formatMoney(mCoupon.getValue()));
        } else if (mCoupons.isEmpty()) {
            mCouponTv.setText("暂无可用优惠券");
        } else {
            mCouponTv.setText(mCoupons.size() + "张可用");
        }
    }

    private void pay() {
        float shouldPay = getShouldPay();
        // This rejects empty input, text that is not a number, zero and negative amounts.
        if (shouldPay <= 0) {
            Toast.makeText(this, "请输入应付金额", Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed amount is sent, not the discounted total; the server receives the coupon id
        // separately.
        new PayRequest(shouldPay).post();
    }

    private class AvailableCouponsRequest extends getAvailableCouponList {
        AvailableCouponsRequest() {
            super(mOrderId, OrderDetailPaying.this);
            // The coupon fetch runs without a progress dialog.
            setShowProgressDialogFlag(false);
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            // Clearing first makes a repeated fetch replace the list instead of adding to it.
            // Entries that fail to parse are skipped, and coupons that are not available are left
            // out.
            mCoupons.clear();
            JSONArray array = response.getDataArray();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        Coupon coupon = new Coupon(array.getJSONObject(i));
                        if (coupon.isAvailable()) {
                            mCoupons.add(coupon);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            updateCouponView();
        }

        @Override
        protected void onFailure() {
            // Paying without a coupon still works.
        }
    }

    private class LockCouponRequest extends lockCoupon {
        private final Coupon mPicked;

        LockCouponRequest(Coupon coupon) {
            super(mOrderId, coupon.getId(), OrderDetailPaying.this);
            mPicked = coupon;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            // If the lock fails, mCoupon keeps its earlier value and the total does not change.
            mCoupon = mPicked;
            updateCouponView();
            updateRealPay();
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            showToast(response.getErrmsg());
        }
    }

    private class PayRequest extends Order.payWithCoupon {
        private final float mRealPay;

        PayRequest(float shouldPay) {
            // Without a locked coupon, the coupon id sent is 0.
            super(mOrderId, shouldPay, mCoupon != null ? mCoupon.getId() : 0,
                    OrderDetailPaying.this);
            // The discounted total is fixed when the request is built. It is used as the fallback
            // amount when the server sends no "money".
            mRealPay = getRealPay(shouldPay);
        }

        /**
         * data (optional): "money", the amount actually charged, and "processing", true while
         * the payment is not settled yet.
         */
        @Override
        protected void onHttpResultSuccess(KDLResponse response) {
            JSONObject data = response.getData();
            // A "processing" flag takes priority over any "money" value.
            if (data != null && data.optBoolean("processing", false)) {
                setResult(RESULT_PROCESSING);
            } else {
                // For example, data {"money": 8} returns "8". With no data, or no "money" key, the
                // locally computed total is returned.
                double money = data != null ? data.optDouble("money", mRealPay) : mRealPay;
                setResult(RESULT_OK, new Intent().putExtra("value", formatMoney(money)));
            }
            // The screen closes after a successful payment, whether it is settled or still
            // processing.
            finish();
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // On any other server result, the error message is shown and the screen stays open so
            // the user can try again.
            showToast(response.getErrmsg());
        }
    }
}
