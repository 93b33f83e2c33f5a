/*
 * Base for a list of one category of order history, filled first from the local database and then
 * refreshed from the server. onCreate starts a background read of the cached rows. Each onResume
 * posts the list request with the subclass's range type, and a successful reply goes to a worker
 * that rewrites this category in the database and then rereads it. Both reads post their rows
 * through mHandler to handleMessage on the main thread, which swaps mHistories and refreshes the
 * adapter. A missing account or an auth-failure code opens the login screen, and a login that does
 * not return OK closes the activity.
 */
package com.ixnenia.customer.controller.order.fragment;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tools.Util;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.LoginActivity;
import com.ixnenia.customer.model.HttpConst;
import com.ixnenia.customer.model.MyHistory;
import com.ixnenia.customer.model.Receiver;
import com.ixnenia.customer.model.SQLOpenHelper;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderListBaseFragment extends Fragment implements AdapterView.OnItemClickListener,Handler.Callback{
    

    /**
     * getClass() gives the runtime class, so log lines carry the subclass name, e.g.
     * OrderListOngoingFragment.
     */
    final String TAG = getClass().getSimpleName();
    private OrderAdapter mAdapter;
    /**
     * Set in onAttach and used for the database helper, toasts, intents and inflation, so those
     * calls expect the fragment to be attached.
     */
    private Context mContext;
    private static final int REQUEST_LOGIN = 110_116_01;
    /**
     * Message codes for handleMessage: WHAT_UPDATE_LIST only redraws the list, while
     * WHAT_DISSMISS_UPDATE_LIST also hides the loading view.
     */
    private static final int WHAT_UPDATE_LIST= 103_17_59;
    private static final int WHAT_DISSMISS_UPDATE_LIST = 726_13_57;
    /**
     * Raw list from the last successful reply. It is written in the response callback and read by
     * UpdateDBTread.
     */
    private JSONArray mHistoryArray;
    private ListView mListView;
    /**
     * Start time of the current request, used to log how long the request took on success or
     * failure.
     */
    private long mTime;
    private long mHttpDur;
    /**
     * Rows the adapter shows. onCreate starts it as an empty array, and each later value comes
     * from getHistoryArrayThread, which turns null into an empty array.
     */
    private MyHistory[] mHistories;
    private View mLoadingLayout;
    private Handler mHandler;
    /**
     * Range codes sent as the request's "type" parameter. Each subclass picks one through
     * getRequeryType.
     */
    public static final int REQUERY_TYPE_ALL = 1;
    public static final int REQUERY_TYPE_ONGOING = 2;
    public static final int REQUERY_TYPE_FINISHED = 3;
    public static final int REQUERY_TYPE_CANCELED = 4;
    

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // Created on the main thread, so the handler is bound to that looper and worker threads
        // can hand rows to handleMessage there.
        mHandler = new Handler(this);
        // An empty array keeps getCount at zero until the first read arrives.
        mHistories = new MyHistory[0];
        mAdapter = new OrderAdapter();
        // The cached rows are shown before any server reply. This read leaves the loading view
        // untouched.
        new Thread(new getHistoryArrayThread(WHAT_UPDATE_LIST)).start();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mListView = (ListView)view.findViewById(R.id.lv_orders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }
    
    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // The server is queried on every resume, including when the user returns from the login
        // screen.
        getServerOrders();
        super.onResume();
    }

    private void getServerOrders() {
        SQLOpenHelper helper = SQLOpenHelper.getInstance(mContext);
        Account acount = helper.getAccount();
        // With no saved account, the login screen opens, and its result is handled in
        // onActivityResult.
        if(acount==null){
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }else{
            RequestParams params = Util.createReqParams(acount);
            // type 重新获取的数据范围：全部-1，进行中-2，已完成-3，已取消-4
            params.put("type", getRequeryType());
            Log.i(TAG, "get list:" + HttpConst.RequestOrder.ACTION_GET_LIST);
            Log.i(TAG, "getServerOrders params:" + params.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is in milliseconds, so 10000 gives 10 seconds.
            client.setTimeout(10000);
            mTime = System.currentTimeMillis();
            // The loading view stays visible until a failure branch hides it or the database
            // refresh ends with WHAT_DISSMISS_UPDATE_LIST.
            showLoading();
            client.post(HttpConst.RequestOrder.ACTION_GET_LIST, params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.i(TAG, "onSuccess:" + response.toString());
                            mHttpDur = System.currentTimeMillis() - mTime;
                            Log.i(TAG, "httpSuccDur:" + mHttpDur);
                            try {
                                // errno 1 means success: the list is stored and the database
                                // rewrite runs off the main thread, so loading is hidden only
                                // after the reread.
                                if (response.getInt("errno") == 1) {
                                    JSONObject data = response.getJSONObject("data");
                                    mHistoryArray = data.getJSONArray("list");
                                    new Thread(new UpdateDBTread()).start();
                                } else if (response.getInt("errno") == 103101001) {
                                    dismissLoading();
                                    Toast.makeText(mContext, R.string.auth_fail_login,
                                            Toast.LENGTH_LONG).show();
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    startActivityForResult(loginIntent, REQUEST_LOGIN);
                                } else {
                                    dismissLoading();
                                    Toast.makeText(mContext, response.getString("errmsg"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                dismissLoading();
                                Toast.makeText(mContext, R.string.json_parse_exception,
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {
                            Log.i(TAG, "onFailure:" + statusCode + " error:" + errorResponse);
                            long now = System.currentTimeMillis();
                            Log.i(TAG, "httpFailDur:" + (now - mTime));
                            dismissLoading();
                            Toast.makeText(mContext, R.string.check_network, Toast.LENGTH_SHORT)
                                    .show();
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            // A non-JSON error body is routed to the JSON overload with a null
                            // body, so both failure kinds share one path.
                            onFailure(statusCode, headers, throwable, (JSONObject) null);
                        }
                    });
        }
    }
    private void dismissLoading() {
        mLoadingLayout.setVisibility(View.GONE);

    }
    private void showLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        // Any login result other than OK, including backing out, closes the host activity, since
        // the list cannot load without an account.
        if(requestCode == REQUEST_LOGIN && resultCode!=Activity.RESULT_OK){
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds a row's text views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView receiver;
        TextView phone;
        TextView addr;
        TextView time;
        TextView info;
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mHistories, which only handleMessage replaces and only on the main thread.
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent,false);
                holder = new ViewHolder();
                holder.receiver = (TextView) convertView.findViewById(R.id.tv_receiver);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.addr = (TextView) convertView.findViewById(R.id.tv_addr);
                holder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.info = (TextView) convertView.findViewById(R.id.tv_order_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Receiver receiver = mHistories[position].getOrderBasic().getReceiver();
            holder.receiver.setText(receiver.getName());
            // Fallback text for a status not listed in the switch, e.g. status 200 shows the label
            // followed by 200.
            String info = "未知状态:" + mHistories[position].getStatus();
            switch (mHistories[position].getStatus()) {
            case 100:
                info = "新建";
                break;
            case 300:
                info = "已接单";
                break;
            case 400:
                info = "已上门";
                break;
            case 450:
                info = "订单号已添加";
                break;
            case 550:
                info = "确认取件";
                break;
            case 600:
                info = "已评价";
                break;
            case 700:
                // For status 700 the text comes from the cancel object: reason types 5, 25 and 44
                // show its comment, and any other type shows its reason.
                int reasonType = mHistories[position].getCancelObj().getReasonType();
                if (reasonType == 5 || reasonType == 25 || reasonType == 44) {
                    info = mHistories[position].getCancelObj().getComment();
                } else {
                    info = mHistories[position].getCancelObj().getReason();
                }
                break;
            }
            holder.phone.setText(receiver.getPhone());
            holder.addr.setText(receiver.getAddress());
            holder.time.setText(mHistories[position].getFormatMTime());
            holder.info.setText(info);
            Resources res = getResources();
            // 设置为已评价的才显示为灰色，其他都为红色
            switch (mHistories[position].getStatus()) {
            case 600:
                holder.info.setTextColor(res.getColor(R.color.gray));
                break;
            default:
                holder.info.setTextColor(res.getColor(R.color.red));
                break;
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mHistories directly, the same array the adapter drew from.
        Util.StartActivityByStatus(mContext,
                mHistories[position].getStatus(), mHistories[position].getOrderId());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both codes replace the shown rows with msg.obj and redraw, and only the second hides the
        // loading view.
        switch (msg.what) {
        case WHAT_UPDATE_LIST:
            mHistories = (MyHistory[]) msg.obj;
            Log.i(TAG, "update list history:" + mHistories.length);
            mAdapter.notifyDataSetChanged();
            break;
        case WHAT_DISSMISS_UPDATE_LIST:
            mHistories = (MyHistory[]) msg.obj;
            Log.i(TAG, "update list history:" + mHistories.length);
            dismissLoading();
            mAdapter.notifyDataSetChanged();
            break;
        }
        return false;
    }

    /**
     * Rewrites this category's rows from mHistoryArray, then starts a reread that posts
     * WHAT_DISSMISS_UPDATE_LIST. The lock on the fragment keeps two refreshes from interleaving
     * their delete and insert steps.
     */
    class UpdateDBTread implements Runnable {
        @Override
        public void run() {
            synchronized (OrderListBaseFragment.this) {
            // The field is read once, so the loop works on a single array even if a newer reply
            // replaces mHistoryArray.
            JSONArray historyArray = mHistoryArray;
            int length = historyArray.length();
            SQLOpenHelper dbHelper = SQLOpenHelper.getInstance(mContext);
            try {
                // The whole list is parsed first; deleting then drops orders the server no longer
                // returns for this range.
                MyHistory[] histories = new MyHistory[length];
                for (int i = 0; i < length; i++) {
                    JSONObject jsonOrder = historyArray.getJSONObject(i);
                    histories[i] = new MyHistory(jsonOrder);
                }
                dbHelper.deleteHistoryByCategoryId(getOrderCategory());
                for (MyHistory history : histories) {
                    dbHelper.inserUpdatetHistory(history);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
            // This runs outside the lock and also after a JSONException, so a bad reply still ends
            // with the rows reread and the loading view hidden.
            new Thread(new getHistoryArrayThread(WHAT_DISSMISS_UPDATE_LIST)).start();
        }
    }

    /**
     * Reads this category from the database, then posts notifyNum with the rows to the main
     * thread, which stores them in mHistories.
     */
    class getHistoryArrayThread implements Runnable {
        int notifyNum;

        getHistoryArrayThread(int notiNum) {
            notifyNum = notiNum;
        }

        @Override
        public void run() {
            // Reads the rows on this worker thread. A null from the helper becomes an empty array,
            // so mHistories is not set to null.
            MyHistory[] histories = SQLOpenHelper.getInstance(mContext).getHistoriesByCategory(getOrderCategory());
            if (histories == null) {
                histories = new MyHistory[0];
            }
            Log.i(TAG, "history len:" + histories.length);
            // obtainMessage puts notifyNum in what and the rows in obj for handleMessage.
            mHandler.obtainMessage(notifyNum, histories).sendToTarget();
        }

    }
    /**
     * Category id used both to delete and to read this fragment's rows in the database.
     */
    abstract int getOrderCategory();
    /**
     * One of the REQUERY_TYPE_ values, sent as the request's "type".
     */
    abstract int getRequeryType();
}
