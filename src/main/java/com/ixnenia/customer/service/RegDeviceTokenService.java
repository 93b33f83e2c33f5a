/*
 * An IntentService that, for the registration action, sends the push installation's object id to
 * the server as a LeanCloud-type device token. Nothing is sent unless an account exists and the id
 * is non-empty. The account is looked up through KDLSQLHelper before reading the id and again
 * through SQLOpenHelper before posting. Intents are handled one at a time on the service's
 * background thread.
 */
package com.ixnenia.customer.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVInstallation;
import com.ixnenia.customer.app.MyApp;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;
import com.ixnenia.framework.rest.User;

public class RegDeviceTokenService extends IntentService {

    public static final String ACTION_REG_DEVICE_TOKEN = "com.ixnenia.customer.controller.service.RegDeviceTokenServer.regDeviceToken";

    /**
     * Set in the constructor from the runtime class name.
     */
    final String TAG;
    private String mDeviceToken;

    public RegDeviceTokenService() {
        super("RegDeviceTokenService");
        TAG = getClass().getSimpleName();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Other actions and a null intent are ignored.
        if (intent != null && ACTION_REG_DEVICE_TOKEN.equals(intent.getAction())) {
            Account account = KDLSQLHelper.getInstance().getAccount();
            if (account != null) {
                mDeviceToken = AVInstallation.getCurrentInstallation().getObjectId();
                Log.i(TAG,"mDeviceToken:"+mDeviceToken);
                if (mDeviceToken != null && !mDeviceToken.isEmpty()) {
                    regDeviceToken();
                }
            }
        }
    }

    //注册设备token到服务器
    private void regDeviceToken() {
        Account account = SQLOpenHelper.getInstance(MyApp.getInstance()).getAccount();
        if (account != null) {
            new User.regDeviceToken(mDeviceToken, User.regDeviceToken.Request.type.LEANCLOUD).post();
        }
    }

}
