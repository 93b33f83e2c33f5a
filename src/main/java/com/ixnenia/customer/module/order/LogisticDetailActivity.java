/*
 * Shows the tracking history of one or more shipping bills from the same express company, one list
 * row per bill. The launching intent supplies the express id, the express name and the bill codes,
 * and one FindExpressList request is posted per code. Both request callbacks append a LogisticInfo
 * to the shared mLogisticInfos under mLock and refresh the adapter, so rows appear in the order
 * replies arrive, not in input order. Codes whose lookup succeeded are gathered in
 * mSuccessfulOrderList and handed back, with the express id and name, as the activity result when
 * the user leaves by back or the left title button.
 */
package com.ixnenia.customer.module.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.framework.model.KDLResponse;
import com.ixnenia.framework.rest.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticDetailActivity extends TitleActivity {
    public final String TAG = getClass().getSimpleName();
    /**
     * Serialises the two FindExpressList callbacks, which both append to mLogisticInfos and one of
     * which also appends to mSuccessfulOrderList.
     */
    private final Object mLock = new Object();

    private ListView mLogisticList;
    private LogisticInfoAdapter mLogisticAdapter;

    /**
     * Backing list for the adapter: one entry per answered request, appended only by the request
     * callbacks.
     */
    private List<LogisticInfo> mLogisticInfos = new ArrayList<LogisticInfo>();


    /**
     * Express id from the intent, -1 when the extra is missing; it is sent unchanged with every
     * request and returned in the result.
     */
    private int mExpressId;
    private String mExpressName;
    /**
     * Bill codes whose lookup reached onHttpResultSuccess, kept without duplicates and returned to
     * the caller as "successful_order_list".
     */
    private ArrayList<String> mSuccessfulOrderList = new ArrayList<String>();


    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mExpressId = intent.getIntExtra("express_id", -1);
        mExpressName = intent.getStringExtra("express_name");
        ArrayList<String> orderList = intent.getStringArrayListExtra("order_list");

        mLogisticList = (ListView) findViewById(R.id.logistic_list);
        mLogisticAdapter = new LogisticInfoAdapter();
        // The adapter must exist before any request is posted, because both callbacks call
        // notifyDataSetChanged on it.
        mLogisticList.setAdapter(mLogisticAdapter);

        // A null or empty list posts no request and leaves the list empty; three codes post three
        // requests and, once all reply, give three rows.
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                new FindExpressList(mExpressId, orderList.get(i)).post();
            }
        }
    }

    @Override
    public String getRightBtnStr() {
        return "";
    }

    @Override
    public String getTitleStr() {
        return getResources().getString(R.string.logistics_detail);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public void onLeftBtnClick() {
        // The result is filled in before the superclass handler runs, so it is already in place if
        // that handler ends the activity.
        ReturnDataToQueryOrderFragment();
        super.onLeftBtnClick();
    }

    /**
     * Builds the same RESULT_OK intent for both exit paths, so the caller gets the successful
     * codes, name and id however the screen is left.
     */
    private void ReturnDataToQueryOrderFragment() {
        Intent intent = new Intent();

        intent.putStringArrayListExtra("successful_order_list", mSuccessfulOrderList);
        intent.putExtra("express_name", mExpressName);
        intent.putExtra("express_id", mExpressId);

        setResult(RESULT_OK, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistic_detail;
    }

    @Override
    public void onBackPressed() {
        ReturnDataToQueryOrderFragment();
        // The superclass back handling finishes the activity, so the result is set first to be
        // delivered.
        super.onBackPressed();
    }

    private class LogisticInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLogisticInfos != null ? mLogisticInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mLogisticInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already holds its ViewHolder in the tag; only new rows inflate the
            // layout and look up the views.
            if (convertView == null) {
                convertView = LayoutInflater.from(LogisticDetailActivity.this).inflate(R.layout.logistic_order_item, parent, false);
                holder = new ViewHolder();
                holder.billCode = (TextView) convertView.findViewById(R.id.logistic_order_item_id);
                holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.logistic_content_container);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogisticInfo logisticInfo = mLogisticInfos.get(position);

            String billCodeDescription = getResources().getString(R.string.bill_code_description);
            holder.billCode.setText(billCodeDescription + logisticInfo.getBillCode());

            // A recycled row still holds the track views of the bill it showed before; clearing
            // stops them from piling up under the new bill.
            holder.contentContainer.removeAllViews();

            // The cast holds because the field starts as an ArrayList and the only setter accepts
            // an ArrayList.
            ArrayList<LogisticItem> detailInfos = (ArrayList<LogisticItem>) logisticInfo.getDetailInfos();

            // An empty list, as built by onHttpResultOther or from an empty data array, shows a
            // single no-track-data view instead of entries.
            if (detailInfos.size() > 0) {
                for (int i = 0; i < detailInfos.size(); i++) {
                    LogisticItem item = detailInfos.get(i);
                    View view = LayoutInflater.from(LogisticDetailActivity.this).inflate(R.layout.item_waybill_track_list, parent, false);

                    TextView contentView = (TextView) view.findViewById(R.id.tv_item_context);
                    // The entry text is parsed as HTML, so markup in the server text is rendered
                    // rather than shown raw.
                    contentView.setText(Html.fromHtml(item.getContext()));

                    TextView timeView = (TextView) view.findViewById(R.id.tv_item_time);
                    timeView.setText(item.getTime());

                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_waybill_spot);

                    if (i == 0) {   // 第一个点点,即时点点显示颜色为绿色
                        int color = getResources().getColor(R.color.MediumSeaGreen);
                        contentView.setTextColor(color);
                        timeView.setTextColor(color);
                        imageView.setImageResource(R.drawable.bg_waybill_cur);
                    } else {
                        // Every entry after the first is drawn in black with the older-spot image,
                        // so only index 0 stands out.
                        int color = Color.BLACK;
                        contentView.setTextColor(color);
                        timeView.setTextColor(color);
                        imageView.setImageResource(R.drawable.bg_waybill_old);
                    }

                    holder.contentContainer.addView(view);
                }
            } else {
                View view = LayoutInflater.from(LogisticDetailActivity.this).inflate(R.layout.item_waybill_no_track_data, parent, false);
                holder.contentContainer.addView(view);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView billCode;
            LinearLayout contentContainer;
        }
    }

    /**
     * One list row: the bill code that was queried and its track entries, which start out as an
     * empty list.
     */
    private class LogisticInfo {
        private String mBillCode;
        private List<LogisticItem> mDetailInfos = new ArrayList<LogisticItem>();

        public LogisticInfo() {
        }

        public String getBillCode() {
            return mBillCode;
        }

        public void setBillCode(String billCode) {
            mBillCode = billCode;
        }

        public List<LogisticItem> getDetailInfos() {
            return mDetailInfos;
        }

        public void setDetailInfos(ArrayList<LogisticItem> detailInfos) {
            mDetailInfos = detailInfos;
        }
    }


    private class LogisticItem {
        private String mContext;
        private String mTime;

        /**
         * Each key is read in its own try block, so a failure on "context" does not stop "time"
         * from being read; a missing key leaves that field null.
         */
        public LogisticItem(JSONObject itemObj) {
            try {
                if (itemObj.has("context")) {
                    mContext = itemObj.getString("context");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (itemObj.has("time")) {
                    mTime = itemObj.getString("time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getContext() {
            return mContext;
        }

        public void setContext(String context) {
            mContext = context;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            mTime = time;
        }
    }


    /**
     * 查询快递单
     */
    private class FindExpressList extends Track.findExpressBill {

        /**
         * Kept so the callbacks can label the row, and record success, with the exact code this
         * request asked about.
         */
        private String mBillCode;

        public FindExpressList(int expressId, String billCode) {
            super(expressId, billCode, LogisticDetailActivity.this);
            mBillCode = billCode;
        }

        @Override
        protected void onHttpResultSuccess(KDLResponse response) {

            synchronized (mLock) {
                try {
                    LogisticInfo info = new LogisticInfo();
                    info.setBillCode(this.mBillCode);

                    JSONArray expressBillArray = response.getDataArray();

                    ArrayList<LogisticItem> expressBill = new ArrayList<LogisticItem>();

                    // Each element of the data array becomes one LogisticItem in array order; the
                    // adapter draws index 0 as the current point.
                    for (int i = 0; i < expressBillArray.length(); i++) {
                        expressBill.add(new LogisticItem(expressBillArray.getJSONObject(i)));
                    }
                    /*
                    查询成功有data
                     */
                    info.setDetailInfos(expressBill);

                    // If reading the array throws, the catch below is reached first, so neither a
                    // row nor a success entry is added for that code.
                    mLogisticInfos.add(info);
                    mLogisticAdapter.notifyDataSetChanged();

                    // The contains check keeps the returned list free of repeats when the same
                    // code appears twice in the input list.
                    if (!mSuccessfulOrderList.contains(mBillCode)) {
                        mSuccessfulOrderList.add(mBillCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onHttpResultOther(KDLResponse response) {
            // After the superclass handling, a row with an empty entry list is added so the bill
            // still shows with the no-data view; the code is not recorded as successful.
            super.onHttpResultOther(response);
            synchronized (mLock) {
                try {
                    LogisticInfo info = new LogisticInfo();
                    info.setBillCode(this.mBillCode);
                    ArrayList<LogisticItem> expressBill = new ArrayList<LogisticItem>();
                    info.setDetailInfos(expressBill);
                    mLogisticInfos.add(info);
                    mLogisticAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
