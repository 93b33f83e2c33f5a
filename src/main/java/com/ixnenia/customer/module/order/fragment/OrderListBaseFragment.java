/*
 * Base for the order-history tabs: each subclass supplies the local database category to show and
 * the query type sent to the server. Rows come from the local database first, because onCreate
 * starts a thread that reads the category and hands the array to the Handler. Each onResume or
 * pull-to-refresh posts the list request. A successful reply is written to the database on another
 * thread, which then reloads the category and sends WHAT_DISSMISS_UPDATE_LIST, so the UI thread
 * replaces mHistories, ends the progress indicator and refreshes. A missing account or rejected
 * credentials open LoginActivity, and a failed login finishes the host activity.
 */
package com.ixnenia.customer.module.order.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.module.order.object.Receiver;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.widget.PullToRefreshListView.PullToRefreshListView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderListBaseFragment extends Fragment implements AdapterView.OnItemClickListener, Handler.Callback, PullToRefreshListView.IPullToRefreshListViewListener{
    private static final int REQUEST_LOGIN = 11011601;

    /**
     * Query types sent as the "type" request parameter; each subclass returns one of them from
     * getRequeryType.
     */
    public static final int REQUERY_TYPE_ALL = 1 ;
    public static final int REQUERY_TYPE_ONGOING = 2 ;
    public static final int REQUERY_TYPE_FINISHED = 3 ;
    public static final int REQUERY_TYPE_CANCELED = 4 ;

    /**
     * Handler message codes. WHAT_UPDATE_LIST only refreshes the list, while
     * WHAT_DISSMISS_UPDATE_LIST also ends the refresh and hides the loading view.
     */
    private static final int WHAT_UPDATE_LIST =1031759;
    private static final int WHAT_DISSMISS_UPDATE_LIST = 7261357;
    final String TAG =getClass().getSimpleName();
    private Context mContext;
    private OrderAdapter mAdapter;
    private PullToRefreshListView mListView;
    private View mLoadingLayout;
    /**
     * Rows shown by the adapter. They are replaced only in handleMessage on the UI thread, and the
     * field starts as an empty array, so getCount never sees null before the first database read
     * arrives.
     */
    private MyHistory[] mHistories;
    /**
     * Latest list from the server. It is set in the response callback and read by the
     * UpdateDBTread started right after.
     */
    private JSONArray mHistoryArray;
    private Handler mHandler;
    /**
     * Category id used for the local database delete and read.
     */
    abstract int  getOrderCategory();
    /**
     * Value sent to the server as "type".
     */
    abstract int getRequeryType();
    private long mHttpDur;
    private long mTime;
    /**
     * True while the full-screen loading view is the progress indicator. It becomes false once
     * that view has been dismissed; after that, progress is shown by the pull-to-refresh header
     * and must be ended with stopRefresh. onResume sets it back to true.
     */
    private boolean mIsShowLoading = true;

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        mHandler = new Handler(this);
        mHistories = new MyHistory[0];
        mAdapter = new OrderAdapter();
        // Shows cached rows from the database before any network reply. The Handler is created
        // first because the thread posts to it.
        new Thread(new getHistoryArrayThread(WHAT_UPDATE_LIST)).start();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        mLoadingLayout = rootView.findViewById(R.id.layout_loading);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_orders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Each resume returns to loading-view mode, so the full-screen indicator shows again for
        // this fetch.
        if (!mIsShowLoading) {
            mIsShowLoading = true;
        }
        getServerOrders();
        super.onResume();
    }

    @Override
    public void onRefresh() {
        getServerOrders();
    }

    private void getServerOrders() {
        Account account = SQLOpenHelper.getInstance(mContext).getAccount();
        if (account == null) {
            // With no stored account the list cannot be requested. The login result decides in
            // onActivityResult whether this screen stays.
            startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_LOGIN);
        } else {
            RequestParams params = Util.createReqParams(account);
            params.put("type", getRequeryType());

            Log.i(TAG, "get list:" + AppConst.RequestOrder.ACTION_GET_LIST);
            // params carry account credentials, so only the query type is logged
            Log.i(TAG, "getServerOrders type:" + getRequeryType());

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(AppConst.HTTP_OUT_TIME);
            // mTime marks the start of the request; the callbacks subtract it to log how long the
            // call took.
            mTime = System.currentTimeMillis();
            showLoading();
            client.post(AppConst.RequestOrder.ACTION_GET_LIST, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, "onSuccess:" + response.toString());
                    mHttpDur = System.currentTimeMillis() - mTime;
                    Log.i(TAG, "httpSuccDur:" + mHttpDur);
                    try {
                        // errno selects the outcome. Success stores data.list and writes it to the
                        // database on a worker thread, leaving the indicator running until the
                        // reload message arrives. An auth failure ends the indicator and sends the
                        // user to login. Any other errno shows the server's errmsg.
                        if (response.getInt("errno") == AppConst.errno.RESULT_SUCESS) {
                            JSONObject jsonData = response.getJSONObject("data");
                            mHistoryArray = jsonData.getJSONArray("list");
                            new Thread(new UpdateDBTread()).start();
                        } else if(response.getInt("errno") == AppConst.errno.RESULT_AUTH_FAIL ){
                            // The pull-to-refresh header only needs stopping once the loading view
                            // has been dismissed. While mIsShowLoading is true, dismissLoading
                            // hides the loading view instead.
                            if(!mIsShowLoading) {
                                mListView.stopRefresh();
                            }
                            dismissLoading();
                            Toast.makeText(mContext, R.string.auth_fail_login, Toast.LENGTH_LONG).show();
                            startActivityForResult(new Intent(mContext, LoginActivity.class), REQUEST_LOGIN);
                        } else {
                            if(!mIsShowLoading) {
                                mListView.stopRefresh();
                            }
                            dismissLoading();
                            Toast.makeText(mContext, response.getString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A missing errno, data or list key ends up here and ends the indicator
                        // like the other failure branches.
                        if(!mIsShowLoading) {
                            mListView.stopRefresh();
                        }
                        dismissLoading();
                        Toast.makeText(mContext, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i(TAG, "onFailure:" + statusCode + " error:" + errorResponse);
                    Log.i(TAG, "httpFailDur:" + (System.currentTimeMillis() - mTime));
                    if(!mIsShowLoading) {
                        mListView.stopRefresh();
                    }
                    dismissLoading();
                    Toast.makeText(mContext, R.string.check_network, Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Replies whose body is not JSON are routed to the JSON failure handler with a
                    // null body, so both paths show the same network toast.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    /**
     * Hides the loading view and switches to pull-to-refresh mode by clearing mIsShowLoading.
     * Later calls do nothing until onResume sets the flag again.
     */
    private void dismissLoading() {
        if(mIsShowLoading) {
            mLoadingLayout.setVisibility(View.GONE);
            mIsShowLoading = false;
        }
    }

    /**
     * Shows the loading view only in loading-view mode; during a pull-to-refresh the header
     * already shows progress.
     */
    private void showLoading() {
        if(mIsShowLoading) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only a login that did not return RESULT_OK closes the host activity. After a successful
        // login, the next onResume fetches again.
        if (requestCode == REQUEST_LOGIN && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions here are one higher than mHistories indices, so position 1 opens
        // mHistories[0]. The order's status decides which screen Util.startActivityByStatus opens.
        Util.startActivityByStatus(mContext, mHistories[position - 1].getStatus(), mHistories[position - 1].getOrderId(), false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message carries a MyHistory array from getHistoryArrayThread. Assigning it here on
        // the UI thread, before notifyDataSetChanged, keeps the adapter's count and rows
        // consistent.
        mHistories = (MyHistory[]) msg.obj;
        switch (msg.what) {
            case WHAT_UPDATE_LIST:
                Log.i(TAG, "update list history:" + mHistories.length);
                mAdapter.notifyDataSetChanged();
                break;
            case WHAT_DISSMISS_UPDATE_LIST:
                Log.i(TAG, "update list history:" + mHistories.length);
                if(!mIsShowLoading) {
                    mListView.stopRefresh();
                }
                dismissLoading();
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    private static class ViewHolder{
        TextView receiver;
        TextView addr;
        TextView time;
        TextView info;
        TextView phone;
    }
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHistories.length;
        }

        @Override
        public Object getItem(int position) {
            return mHistories[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through the ViewHolder tag, so every field below is set again each
            // time to overwrite the previous order.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.receiver = (TextView) convertView.findViewById(R.id.tv_receiver);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                viewHolder.addr = (TextView) convertView.findViewById(R.id.tv_addr);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
                viewHolder.info = (TextView) convertView.findViewById(R.id.tv_order_info);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Log.d(TAG, "getView position: " + position);
            Receiver receiver = mHistories[position].getOrderBasic().getReceiver();
            viewHolder.receiver.setText(receiver.getName());
            // Default label with the raw status code appended, kept for any status the switch does
            // not list.
            String str = "未知状态:" + String.valueOf(mHistories[position].getStatus());
            switch (mHistories[position].getStatus()) {
                case MyHistory.STATUS_NEW:
                    str = "等待接单";
                    break;
                case MyHistory.STATUS_ACCEPTED:
                    str = "快递员已接单";
                    break;
                case MyHistory.STATUS_HAS_DOOR:
                    str = "快递员已上门";
                    break;
                case MyHistory.STATUS_WAYBILL_ADDED:
                    str = "确认取件";
                    break;
                case MyHistory.STATUS_CONFIRM_TAKEN:
                    str = "未评价";
                    break;
                case MyHistory.STATUS_EVALUATED:
                    str = "已评价";
                    break;
                case MyHistory.STATUS_CANCELED:
                    int cancelCode = mHistories[position].getCancelObj().getReasonType();
                    // For reason types 5, 25 and 44 the order's cancel comment is shown instead of
                    // its reason text.
                    if(cancelCode == 5 || cancelCode == 25 || cancelCode == 44){
                        str = mHistories[position].getCancelObj().getComment();
                    } else {
                        str = mHistories[position].getCancelObj().getReason();
                    }
                    break;
            }

            viewHolder.phone.setText(receiver.getPhone());
            viewHolder.addr.setText(receiver.getAddress());
            viewHolder.time.setText(mHistories[position].getFormatMTime());
            viewHolder.info.setText(str);
            Resources resources = getResources();
            // Evaluated orders are shown in gray; every other status, unknown ones included, is
            // shown in red.
            switch (mHistories[position].getStatus()) {
                case MyHistory.STATUS_EVALUATED:
                    viewHolder.info.setTextColor(resources.getColor(R.color.gray));
                    break;
                default:
                    viewHolder.info.setTextColor(resources.getColor(R.color.red));
                    break;
            }
            return convertView;
        }
    }

    /**
     * Started by a successful response. It ends by starting getHistoryArrayThread with
     * WHAT_DISSMISS_UPDATE_LIST, so the loading state is cleared only after the database has been
     * rewritten.
     */
    class UpdateDBTread implements Runnable {

        @Override
        public void run() {
            // Runs on a worker thread. All rows of this category are deleted before the new ones
            // are inserted, so orders the server no longer returns disappear. Fetches can overlap,
            // so each thread keeps its own array and writes the rows alone.
            JSONArray historyArray = mHistoryArray;
            int len = historyArray.length();
            SQLOpenHelper sqlOpenHelper = SQLOpenHelper.getInstance(mContext);
            try {
                MyHistory[] parsed = new MyHistory[len];
                for (int i = 0; i < len; i++) {
                    JSONObject jsonOrder = historyArray.getJSONObject(i);
                    parsed[i] = new MyHistory(jsonOrder);
                }
                // The delete and the inserts happen under a lock on the fragment, so two
                // overlapping fetches cannot interleave their rows. Parsing stays outside the
                // lock.
                synchronized (OrderListBaseFragment.this) {
                    sqlOpenHelper.deleteHistoryByCategoryId(getOrderCategory());
                    for (MyHistory myHistory : parsed) {
                        sqlOpenHelper.inserUpdatetHistory(myHistory);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The toast is posted to the Handler because this code runs off the UI thread. On
                // a parse error the database keeps its old rows, which the reload below then
                // shows.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.json_parse_exception, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reached after both a successful write and a JSON parse error, so either outcome
            // reloads the rows and ends the indicator.
            new Thread(new getHistoryArrayThread(WHAT_DISSMISS_UPDATE_LIST)).start();
        }
    }

    class getHistoryArrayThread implements Runnable {
        /**
         * Message code to send with the loaded array: WHAT_UPDATE_LIST from onCreate,
         * WHAT_DISSMISS_UPDATE_LIST after a database write.
         */
        int notifyNum;

        getHistoryArrayThread(int notiNum) {
            this.notifyNum = notiNum;
        }

        @Override
        public void run() {
            // mHistories is replaced on the UI thread through the handler. A null result becomes an
            // empty array so getCount never sees null. The adapter itself is refreshed there too.
            MyHistory[] histories = SQLOpenHelper.getInstance(mContext).getHistoriesByCategory(getOrderCategory());
            if (histories == null) {
                histories = new MyHistory[0];
            }
            Log.i(TAG, "history len:" + histories.length);
            // obtainMessage stores the array in msg.obj, which handleMessage casts back to
            // MyHistory[].
            mHandler.obtainMessage(notifyNum, histories).sendToTarget();
        }
    }
}
