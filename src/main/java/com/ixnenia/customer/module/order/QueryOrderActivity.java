/*
 * Query-order screen with two tabs, a query form and a recent-queries list, swapped into one
 * container. onCreateInit loads a set of past queries from a JSON file in app-private storage, and
 * the fragments reach that set through the getter and setter. onActivityResult handles three
 * request codes: a scanned code goes into the form, an express pick sets the form's express, and
 * bill-code results are added to the set, which is then written back to the file in full. Records
 * are de-duplicated by equals and hashCode over all three fields.
 */
package com.ixnenia.customer.module.order;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.order.fragment.QueryOrderFragment;
import com.ixnenia.customer.module.order.fragment.RecentQueryOrderFragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryOrderActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * The three request codes route results to the matching case in onActivityResult.
     */
    public static final int REQUEST_SCAN_CODE = 1052008;
    public static final int REQUEST_SELECT_EXPRESS = 1052009;
    public static final int REQUEST_BILL_CODE = 1052010;
    public static final String ORDER_LIST = "order_list";
    public static final String SUCCESSFUL_ORDER_LIST = "successful_order_list";

    public static final String EXPRESS_NAME = "express_name";
    public static final String EXPRESS_ID = "express_id";
    /**
     * App-private file holding the recent queries, read at creation and rewritten after each
     * successful bill-code query.
     */
    public static final String RECENT_QUERY_FILENAME = "recent_query_orders.json";

    private FragmentManager mFragmentMgr;
    private QueryOrderFragment mOrderQueryFragment;
    private RecentQueryOrderFragment mRecentQueryOrderFragment;

    /**
     * Loaded in onCreateInit and shared with the fragments through the getter, so the caller and
     * this field point at the same set.
     */
    private HashSet<LogisticRecord> mRecentQueryList;

    /**
     * One past query: the express company's id and name and the bill code. It is used as a HashSet
     * element, so its identity is all three fields.
     */
    public static class LogisticRecord {
        private String expressName;
        private int expressId;
        private String billCode;

        public void setExpressName(String name) {
            this.expressName = name;
        }

        public String getExpressName() {
            return expressName;
        }

        public void setExpressId(int epxressId) {
            this.expressId = epxressId;
        }

        public int getExpressId() {
            return expressId;
        }

        public void setBillCode(String billCode) {
            this.billCode = billCode;
        }

        public String getBillCode() {
            return billCode;
        }

        @Override
        public boolean equals(Object obj) {
            // Both name and bill code must be non-null here. Two records with the same id, name
            // and code are equal, so adding the second leaves the set size unchanged.
            LogisticRecord record = (LogisticRecord) obj;
            return this.expressId == record.expressId &&
                    this.expressName.equals(record.expressName) &&
                    this.billCode.equals(record.billCode);
        }

        @Override
        public int hashCode() {
            // Equal records give the same sum, which keeps hashCode consistent with equals; as in
            // equals, both strings must be non-null.
            return this.expressId + this.expressName.hashCode() + this.billCode.hashCode();
        }
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        mFragmentMgr = getFragmentManager();
        mOrderQueryFragment = new QueryOrderFragment();
        mRecentQueryOrderFragment = new RecentQueryOrderFragment();
        mFragmentMgr.beginTransaction().replace(R.id.order_query_fragment_content, mOrderQueryFragment)
                .commitAllowingStateLoss();
        ((RadioGroup) findViewById(R.id.query_order_fragment_selector))
                .setOnCheckedChangeListener(this);

        mRecentQueryList = loadRecentQueryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_query_order;
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.query_order);
    }

    @Override
    public void onRightBtnClick() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.querying_order:
                mFragmentMgr.beginTransaction()
                        .replace(R.id.order_query_fragment_content, mOrderQueryFragment)
                        .commitAllowingStateLoss();
                break;
            case R.id.recent_query:
                mFragmentMgr.beginTransaction()
                        .replace(R.id.order_query_fragment_content, mRecentQueryOrderFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    public HashSet<LogisticRecord> getRecentQueryList() {
        return mRecentQueryList;
    }

    public void setRecentQueryList(HashSet<LogisticRecord> recentQueryList) {
        this.mRecentQueryList = recentQueryList;
    }

    /**
     * Writes {"recent_query_orders":[{"express_id","express_name","bill_code"},...]}, the same
     * shape loadRecentQueryList reads. MODE_PRIVATE replaces the file's old content, so the whole
     * set is written each time.
     */
    public void saveRecentQueryList(HashSet<LogisticRecord> recentQueryList) {
        JSONObject allData = new JSONObject();
        try {
            JSONArray recentQueryArray = new JSONArray();
            for (LogisticRecord record : recentQueryList) {
                JSONObject temp = new JSONObject();
                temp.put("express_id", record.getExpressId());
                temp.put("express_name", record.getExpressName());
                temp.put("bill_code", record.getBillCode());
                recentQueryArray.put(temp);
            }

            allData.put("recent_query_orders", recentQueryArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            // Write and close failures are only printed, and the in-memory set is left as it is.
            fos = openFileOutput(RECENT_QUERY_FILENAME, MODE_PRIVATE);
            fos.write(allData.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Never returns null: a missing or unreadable file leaves data null, and an empty file leaves
     * it zero-length, so both give an empty set.
     */
    public HashSet<LogisticRecord> loadRecentQueryList() {
        HashSet<LogisticRecord> recentQueryList = new HashSet<LogisticRecord>();
        FileInputStream fis = null;
        byte[] data = null;
        try {
            fis = openFileInput(RECENT_QUERY_FILENAME);
            // The buffer is sized from available(), and the file is read in a single call.
            int length = fis.available();
            data = new byte[length];
            fis.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (data != null && data.length > 0) {
            String str = EncodingUtils.getString(data, "UTF-8");
            JSONObject allData = null;
            try {
                allData = new JSONObject(str);
                if (allData.has("recent_query_orders")) {
                    JSONArray recentQueryArray = allData.getJSONArray("recent_query_orders");
                    // Keys missing from an entry leave that field at its default (0 or null). A
                    // parse error stops the loop but keeps the records added before it.
                    for (int i = 0; i < recentQueryArray.length(); i++) {
                        LogisticRecord record = new LogisticRecord();
                        JSONObject temp = (JSONObject) recentQueryArray.get(i);
                        if (temp.has("express_id")) {
                            // The nested class's private fields are set directly, skipping the
                            // setters.
                            record.expressId = temp.getInt("express_id");
                        }
                        if (temp.has("express_name")) {
                            record.expressName = temp.getString("express_name");
                        }
                        if (temp.has("bill_code")) {
                            record.billCode = temp.getString("bill_code");
                        }
                        recentQueryList.add(record);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recentQueryList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SCAN_CODE:
                if (resultCode == RESULT_OK) {
                    String scanResult = data.getStringExtra("scanResult");
                    // An empty scan result shows a toast and leaves the form unchanged.
                    if (!TextUtils.isEmpty(scanResult)) {
                        mOrderQueryFragment.updateOrdersEditText(scanResult);
                    } else {
                        Toast.makeText(this, R.string.scan_valid_order_bar_code, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case REQUEST_SELECT_EXPRESS:
                if (resultCode == RESULT_OK) {
                    String expressName = data.getStringExtra("expressName");
                    mOrderQueryFragment.setExpressName(expressName);
                    String strExpressId = data.getStringExtra("expressId");
                    // The express id comes back as a string and is parsed to an int before it is
                    // stored on the fragment.
                    mOrderQueryFragment.setExpressId(Integer.parseInt(strExpressId));
                    if (!TextUtils.isEmpty(expressName)) {
                        mOrderQueryFragment.updateExpressName(expressName);
                    }
                }
                break;
            case REQUEST_BILL_CODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> successfulOrderCodeList = data.getStringArrayListExtra(
                            SUCCESSFUL_ORDER_LIST);
                    String expressName = data.getStringExtra(EXPRESS_NAME);
                    // Falls back to -1 when the extra is absent, and that value is saved with each
                    // record.
                    int expressId = data.getIntExtra(EXPRESS_ID, -1);
                    // This is the same set held in the field, so adding here changes the
                    // activity's state before the save. For example, two returned codes with one
                    // already stored grow the set by one.
                    HashSet<LogisticRecord> recentQueryOrderList = getRecentQueryList();
                    for (String successfulOrderCode : successfulOrderCodeList) {
                        LogisticRecord record = new LogisticRecord();
                        record.setExpressId(expressId);
                        record.setExpressName(expressName);
                        record.setBillCode(successfulOrderCode);
                        recentQueryOrderList.add(record);
                    }
                    // The whole set is written after each batch, so the file matches memory after
                    // each successful query.
                    saveRecentQueryList(recentQueryOrderList);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
