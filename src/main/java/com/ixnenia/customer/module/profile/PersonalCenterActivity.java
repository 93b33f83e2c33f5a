package com.ixnenia.customer.module.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;
import com.ixnenia.customer.module.address.AddressListActivity;
import com.ixnenia.customer.module.notification.NotiCenterActivity;
import com.ixnenia.customer.module.order.OrderListActivity;
import com.ixnenia.customer.module.order.OrderSearchingActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends TitleActivity {

    private SharedPreferences mSP;
    private WebView mAdWeb;
    private View mNotiNodeIv;
    private View mOtherNodeIv;
    private boolean mDestried;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_center;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        TextView accountTv = (TextView) findViewById(R.id.tv_account_num);
        accountTv.setText(SQLOpenHelper.getInstance(this).getAccount().getPhoneNum());
        mNotiNodeIv = findViewById(R.id.iv_noti_node);
        mOtherNodeIv = findViewById(R.id.iv_other_node);
        mAdWeb = (WebView) findViewById(R.id.web_ad);
        mSP = getSharedPreferences();
        onGetAdvert();
        onCheckNotiState();
    }

    /**
     * 查询是否有新消息未读
     */
    private void onCheckNotiState() {
        RequestParams params = Util.createReqParams(SQLOpenHelper.getInstance(this).getAccount());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        Log.i(TAG, "params:" + params.toString());
        httpClient.setTimeout(AppConst.HTTP_OUT_TIME);
        httpClient.post(AppConst.RequestNotification.ACTION_HAS_UNREAD, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i(TAG, "onSuccess:" + response.toString());
                    int errno = response.getInt("errno");
                    if (errno == AppConst.errno.RESULT_SUCESS) {
                        int hasUnread = response.getJSONObject("data").getInt("hasUnread");
                        if (hasUnread == NotiCenterActivity.TYPE_HAS_UNREAD) {// 有未读信息
                            mSP.edit().putBoolean("newNoti", true).commit();
                            if (!mDestried) {
                                mNotiNodeIv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Log.i(TAG, "onGetAdvert error:" + response.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + errorResponse);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * 获取广告
     */
    private void onGetAdvert() {
        RequestParams params = Util.createReqParams(SQLOpenHelper.getInstance(this).getAccount());
        AsyncHttpClient httpClient = new AsyncHttpClient();
        Log.i(TAG, "params:" + params.toString());
        httpClient.setTimeout(AppConst.HTTP_OUT_TIME);
        httpClient.post(AppConst.RequestAdvert.ACTION_GET_ON_HOME, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Log.i(TAG, "onSuccess:" + response.toString());
                    int errno = response.getInt("errno");
                    if (errno == AppConst.errno.RESULT_SUCESS) {
                        String data = response.getJSONObject("data").getString("html");
                        if (data != null && !data.isEmpty()) {
                            try {
                                mAdWeb.loadData(URLEncoder.encode(data, "utf-8"), "text/html", "utf-8");
                                mAdWeb.setVisibility(View.VISIBLE);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.i(TAG, "onGetAdvert error:" + response.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "onFailure:" + errorResponse);
                Toast.makeText(PersonalCenterActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    protected void onResume() {
        if (!mSP.getBoolean("noPswd", false)) {
            ((Button) findViewById(R.id.btn_setting_pwd)).setText(R.string.modify_password);
            findViewById(R.id.iv_setting_pwd).setVisibility(View.GONE);
        }
        if (mSP.getBoolean("newNoti", true)) {// 默认值为true，表示有新通知
            mNotiNodeIv.setVisibility(View.VISIBLE);
        } else {
            mNotiNodeIv.setVisibility(View.GONE);
        }
        if (mSP.getBoolean("newOther", true)) {
            mOtherNodeIv.setVisibility(View.VISIBLE);
        } else {
            mOtherNodeIv.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mDestried = true;
        super.onDestroy();
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.personal_center);
    }

    @Override
    public void onRightBtnClick() {

    }

    @Override
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_address_manage:
                startActivity(new Intent(PersonalCenterActivity.this, AddressListActivity.class));
                break;
            case R.id.btn_order_manage:
                startActivity(new Intent(PersonalCenterActivity.this, OrderListActivity.class));
                break;
            case R.id.btn_noti_center:
                mSP.edit().putBoolean("newNoti", false).commit();
                startActivity(new Intent(PersonalCenterActivity.this, NotiCenterActivity.class));
                break;
            case R.id.btn_delivery_query:
                startActivity(new Intent(PersonalCenterActivity.this, OrderSearchingActivity.class));
                break;
            case R.id.btn_others:
                mSP.edit().putBoolean("newOther", false).commit();
                startActivityForResult(new Intent(PersonalCenterActivity.this, SettingActivity.class), REQUEST_LOGOUT);
                break;
            default:
                super.onBtnClick(view);
                break;
        }
    }

    private static final int REQUEST_LOGOUT = 8202229;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGOUT && resultCode == RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
