/*
 * Turns a push-message start request into navigation: when the service is started with
 * ACTION_HANDLE_UMSG, a JSON "data" extra carrying an orderid leads to a server status fetch, and
 * a missing extra opens the order list instead. The fetch needs a locally stored account, and
 * without one the user is sent to login. With an account, the order id is posted together with the
 * account's request parameters. The returned order is saved into the local history table, and the
 * detail screen matching its status is opened. Server error codes branch to re-login handling or
 * to a toast of the server's message.
 */
package com.ixnenia.customer.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.order.OrderListActivity;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理友盟推送服务
 */
public class UMsgHandleService extends Service {

    /**
     * Only start intents whose action equals this string are acted on; any other action is logged
     * and otherwise ignored.
     */
    public final static String ACTION_HANDLE_UMSG = "com.android.kuaidi.client.action.njb_handle_umeng_message";

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    // 开启服务时调用此方法
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand");
        // The default start result keeps the service sticky, so a restart can arrive with a null
        // intent; the checks here and below guard against that case.
        if (intent == null) {
            Log.i(TAG, "intent is null");
        } else {
            Log.i(TAG,
                    "intent action:" + intent.getAction() + " data:"
                            + intent.getStringExtra("data"));
        }

        if(intent != null&&ACTION_HANDLE_UMSG.equals(intent.getAction())){
            if(intent.getStringExtra("data")!= null){
                try {
                    // The extra must be a JSON object with an integer "orderid". A malformed
                    // string or a missing key throws JSONException, which is only printed, so
                    // nothing opens.
                    JSONObject json = new JSONObject(intent.getStringExtra("data"));
                    onGetOrderStatus(json.getInt("orderid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context;
                // without it startActivity throws.
                startActivity(new Intent(this, OrderListActivity.class).
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取最新的状态并 跳转至 订单详情界面
     */
    private void onGetOrderStatus(final int orderid) {
        // The stored account supplies the parameters that Util.createReqParams builds into every
        // request; null means no one is logged in, so no request is sent.
        Account acount = SQLOpenHelper.getInstance(this).getAccount();
        if(acount==null){
            startActivity(new Intent(this, LoginActivity.class).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Toast.makeText(this,R.string.login_firstly, Toast.LENGTH_SHORT).show();
            return ;
        }

        RequestParams params = Util.createReqParams(acount);
        params.put("orderid", orderid);
        AsyncHttpClient client = new AsyncHttpClient();
        // A request that takes longer than 10 * 1000 = 10000 ms fails and ends in onFailure below.
        client.setTimeout(10 * 1000);//设置超时

        client.post(AppConst.RequestOrder.ACTION_GET_STATUS, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            Log.i(TAG, "onSuccess:" + response.toString());
                            // An errno of 1 marks success, and only then is "data" read.
                            if (response.getInt("errno") == 1) {
                                // The history row is written before "status" is read. If "status"
                                // is missing, the row is still saved but the JSONException skips
                                // the navigation and shows the parse toast.
                                JSONObject resDetail = response
                                        .getJSONObject("data");
                                // 更新到本地数据库
                                SQLOpenHelper.getInstance(
                                        UMsgHandleService.this)
                                        .inserUpdatetHistory(
                                                new MyHistory(resDetail));

                                // 跳转到相应的界面
                                Util.startDetailActivityByStatus(
                                        UMsgHandleService.this,
                                        resDetail.getInt("status"),
                                        orderid, true);

                            } else if(response.getInt("errno")== 103101001){//token 过期，请重新登陆
                                // This branch shows no toast; the re-login handling is done
                                // entirely by Util.onAuthFailLogin.
                                Util.onAuthFailLogin(UMsgHandleService.this);
                            }else{
                                // Any other errno shows the server's errmsg text. If errmsg is
                                // absent, getString throws and the parse-error toast below appears
                                // instead.
                                Toast.makeText(UMsgHandleService.this,
                                        response.getString("errmsg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any missing or mistyped key in the response ends here, so the user
                            // sees one generic parse message whichever key failed.
                            Toast.makeText(UMsgHandleService.this,
                                    R.string.json_parse_exception,
                                    Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        Log.i(TAG, "onFailure code:" + statusCode + " error:"
                                + errorResponse);
                        // Every failure reported through this callback, including a timeout, gives
                        // the same network toast regardless of the status code.
                        Toast.makeText(UMsgHandleService.this, R.string.check_network,
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                    }
                });
    }

}
