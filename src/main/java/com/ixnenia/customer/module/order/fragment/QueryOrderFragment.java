/*
 * Collects one or more bill numbers, typed or scanned, together with a courier chosen on another
 * screen, and opens the logistics detail screen for them. The scan and courier buttons start
 * activities through the host activity's startActivityForResult, using QueryOrderActivity request
 * codes, so their results reach the host activity rather than this fragment. The host is then
 * expected to push those results back in through updateOrdersEditText, updateExpressName,
 * setExpressName and setExpressId. The query button splits the text into lines, trims and
 * de-duplicates them, and checks each one against an alphanumeric pattern. The courier button's
 * label tells whether a courier has been picked.
 */
package com.ixnenia.customer.module.order.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.zxing.camera.CameraManager;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.order.LogisticDetailActivity;
import com.ixnenia.customer.module.order.QueryOrderActivity;
import com.ixnenia.customer.module.order.SelectExpressActivity;
import com.ixnenia.customer.module.scan.ScanActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;

public class QueryOrderFragment extends Fragment implements View.OnClickListener{
    final String TAG = getClass().getSimpleName();

    /**
     * Matches the whole string, one or more ASCII letters or digits. For example, "SF123" passes,
     * while "SF-123" or "SF 123" fails. Outer spaces are trimmed before the check, but inner
     * spaces reject the number.
     */
    private static final String ORDER_ID_FILTER = "^[A-Za-z0-9]+$";

    /**
     * Set in onAttach and used as the context for the validation toasts.
     */
    private Context mContext;

    private EditText mOrderEditText;
    private Button mScanOrder;
    private Button mSelectExpress;
    private Button mQueryOrder;

    /**
     * Filled only through setExpressName and setExpressId and passed unchanged as extras.
     * mExpressId stays 0 if setExpressId is never called.
     */
    private String mExpressName;
    private int mExpressId;

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG,"onAttach");
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_query_order, container, false);
        mOrderEditText = (EditText) v.findViewById(R.id.order_numbers);
        mScanOrder = (Button) v.findViewById(R.id.btn_scan_order);
        mSelectExpress = (Button) v.findViewById(R.id.btn_select_express);
        mQueryOrder = (Button) v.findViewById(R.id.btn_query);
        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        mScanOrder.setOnClickListener(this);
        mSelectExpress.setOnClickListener(this);
        mQueryOrder.setOnClickListener(this);

        return v;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // 隐藏软件盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mOrderEditText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
    }

    /**
     * Not wired to any view in this class, so it only logs the clicked view's class.
     */
    public void onBtnClick(View v) {
        Log.w(TAG, "onBtnClick unhandled: " + v.getClass().getName());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_order:
                scanOrder();
                break;
            case R.id.btn_select_express:
                selectExpress();
                break;
            case R.id.btn_query:
                // The analytics event is recorded on every query tap, before any input is
                // validated.
                MobclickAgent.onEvent(getActivity(), "query_order_click_query");
                String orders = mOrderEditText.getText().toString();
                // Whether a courier is chosen is read from the button label: a label equal to the
                // select_express placeholder means none was chosen yet. updateExpressName is what
                // changes it.
                String express = mSelectExpress.getText().toString();
                if (orders.length() > 0
                        && !express.equals(getResources().getString(R.string.select_express))) {
                    HashSet<String> orderSet = new HashSet<>();
                    // Multi-line input such as "A1\n A1 \n\nB2" becomes {"A1", "B2"}: each line is
                    // trimmed, blank lines are dropped, and the set merges duplicates.
                    if (orders.contains("\n")) {
                        String[] orderArray = orders.split("\n");
                        for (String order : orderArray) {
                            order = order.trim();
                            if (!TextUtils.isEmpty(order)) {
                                orderSet.add(order);
                            }
                        }
                    } else {
                        // A line of only spaces trims to "" and is still added. It then fails the
                        // pattern, because the pattern needs at least one character, so the
                        // wrong-number toast is shown.
                        orders = orders.trim();
                        orderSet.add(orders);
                    }
                    // Reached when the text has length but every line is blank, e.g. "\n\n", which
                    // gives an empty set.
                    if (orderSet.isEmpty()) {
                        Toast.makeText(mContext, R.string.wrong_order_number, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 挨个判断订单号
                    for (String order : orderSet) {
                        if (!order.matches(ORDER_ID_FILTER)) {
                            // 订单号格式错误
                            Toast.makeText(mContext, R.string.wrong_order_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // 订单号正确，发起查询
                    Intent intent = new Intent(getActivity(), LogisticDetailActivity.class);
                    intent.putExtra("express_name", mExpressName);
                    intent.putExtra("express_id", mExpressId);
                    // The list follows HashSet iteration order, so it may differ from the order in
                    // which the numbers were typed.
                    intent.putStringArrayListExtra("order_list", new ArrayList<>(orderSet));
                    // Started from the activity so the result comes back to the activity's handler
                    // under REQUEST_BILL_CODE.
                    getActivity().startActivityForResult(intent, QueryOrderActivity.REQUEST_BILL_CODE);
                } else {
                    // The order text is checked first, so when both fields are missing only the
                    // wrong-number toast is shown.
                    if (orders.length() <= 0) {
                        Toast.makeText(mContext, R.string.wrong_order_number, Toast.LENGTH_SHORT).show();
                    } else if (express.equals(getResources().getString(R.string.select_express))) {
                        Toast.makeText(mContext, R.string.wrong_express, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    public void setExpressName(String expressName) {
        mExpressName = expressName;
    }

    public void setExpressId(int expressId) {
        mExpressId = expressId;
    }

    @SuppressWarnings("deprecation")
    private void scanOrder() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        // Asks the scanner for its barcode frame mode.
        intent.putExtra("frameMode", CameraManager.FrameMode.BAR);
        getActivity().startActivityForResult(intent, QueryOrderActivity.REQUEST_SCAN_CODE);
    }

    private void selectExpress() {
        Intent intent = new Intent(getActivity(), SelectExpressActivity.class);
        getActivity().startActivityForResult(intent, QueryOrderActivity.REQUEST_SELECT_EXPRESS);
    }

    /**
     * Scanned numbers are appended on a new line so that onClick's line split treats each as a
     * separate bill. The null check on the view covers calls made before onCreateView has run.
     */
    public void updateOrdersEditText(String orderNumbers) {
        if (mOrderEditText != null && orderNumbers != null && orderNumbers.length() > 0) {
            String exist = mOrderEditText.getText().toString();
            if (TextUtils.isEmpty(exist)) {
                mOrderEditText.setText(orderNumbers);
            } else {
                mOrderEditText.setText(exist + "\n" + orderNumbers );
            }
        }
    }

    /**
     * Null or empty names are ignored and leave the current label, which is the value onClick
     * checks.
     */
    public void updateExpressName(String expressName) {
        if (mSelectExpress != null && expressName != null && expressName.length() > 0) {
            mSelectExpress.setText(expressName);
        }
    }
}
