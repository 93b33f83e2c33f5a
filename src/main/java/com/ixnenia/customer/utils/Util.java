/*
 * Static helpers shared by the screens. They build the common request params, check the errno of a
 * JSON reply and, on auth failure, clear the account and open login. They also provide MD5, string
 * checks, time comparison and bitmap encoding. The routers map an order status to a detail
 * activity class. Every router ends in startOrder and then start, which adds
 * FLAG_ACTIVITY_NEW_TASK when asked to or when the context is not an Activity.
 */
package com.ixnenia.customer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.ixnenia.customer.AppConst;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailAcceptedActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailCancelledActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailDeliveringActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailFinishedActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailNewActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailAcceptedActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailCancelledActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailDeliveringActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailFinishedActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailNewActivity;
import com.ixnenia.customer.module.bws.object.BwsOrder;
import com.ixnenia.customer.module.login.LoginActivity;
import com.ixnenia.customer.module.order.OrderDetailAccepted;
import com.ixnenia.customer.module.order.OrderDetailCanceled;
import com.ixnenia.customer.module.order.OrderDetailConfirmTaken;
import com.ixnenia.customer.module.order.OrderDetailNew;
import com.ixnenia.customer.module.order.OrderDetailWaybillWaiting;
import com.ixnenia.customer.module.order.object.MyHistory;
import com.ixnenia.customer.service.RegDeviceTokenService;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.KDLSQLHelper;
import com.ixnenia.framework.model.Account;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

/**
 * Static helpers shared by the screens: common request params, error handling, login routing and
 * the order status -> detail screen routers.
 */
public class Util {

    private static final String TAG = "Util";

    /** Common params of the AppConst requests: token and uid of the account (if any), deviceType, version. */
    public static RequestParams createReqParams(Account account) {
        RequestParams params = new RequestParams();
        if (account != null) {
            // Token and uid are sent only for a logged-in account; for null they are left out
            // entirely.
            params.put(AppConst.TOKEN, account.getToken());
            params.put(AppConst.UID, account.getUid());
        }
        // deviceType is always "1", whatever the account.
        params.put(AppConst.DEVICE_TYPE, "1");
        Context context = KDLApplication.getContext();
        try {
            // If the package info cannot be read, the failure is logged and the version param is
            // left out; the request params are still returned.
            params.put(AppConst.VERSION, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.w(TAG, "no version: " + e);
        }
        return params;
    }

    /**
     * Returns false when errno is success, so the caller reads data. Otherwise handles the error
     * (login again on auth failure, else shows errmsg) and returns true.
     */
    public static boolean handleRspError(Context context, JSONObject response) throws JSONException {
        // getInt throws JSONException when errno is missing or not a number, and the exception
        // goes to the caller.
        int errno = response.getInt(AppConst.ERROR_NO);
        if (errno == AppConst.errno.RESULT_SUCESS) {
            return false;
        }
        if (errno == AppConst.errno.RESULT_AUTH_FAIL) {
            onAuthFailLogin(context);
        } else if (legalStr(response.optString(AppConst.ERROR_MSG))) {
            Toast.makeText(context, response.getString(AppConst.ERROR_MSG), Toast.LENGTH_SHORT).show();
        }
        // Every non-success errno returns true, even when no message was shown.
        return true;
    }

    /** The token was refused: forget the account and open the login screen. */
    public static void onAuthFailLogin(Context context) {
        Toast.makeText(context, R.string.auth_fail_login, Toast.LENGTH_LONG).show();
        // The stored account is deleted and the in-memory state is reset before login opens, so
        // the next screen starts logged out.
        KDLSQLHelper.getInstance().deleteAccount();
        KDLApplication.resetVariables();
        startLoginActivity(context);
    }

    public static void startLoginActivity(Context context) {
        // newTask is false, so start adds the new-task flag only when the context is not an
        // Activity.
        start(context, new Intent(context, LoginActivity.class), false);
    }

    public static void startDeviceTokenRegService(Context context) {
        Intent intent = new Intent(context, RegDeviceTokenService.class);
        intent.setAction(RegDeviceTokenService.ACTION_REG_DEVICE_TOKEN);
        context.startService(intent);
    }

    /** 32 lower-case hex digits of the MD5 of the UTF-8 bytes. */
    public static String getMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask 0xff turns the signed byte into 0..255 before formatting: byte -1
                // becomes "ff" and byte 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from the digest or the encoding are rethrown unchecked, so
            // callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /** A usable value: not null, not blank and not the JSON text "null". */
    public static boolean legalStr(String str) {
        // Examples: null, "" and "  " fail, and "null" fails; "0" passes.
        return str != null && str.trim().length() > 0 && !"null".equals(str);
    }

    public static String tryIlegalStr(String str) {
        // Turns any value that legalStr rejects into an empty string, so it can be shown as is.
        return legalStr(str) ? str : "";
    }

    public static ProgressDialog createUncancelableProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity, R.style.DialogTheme);
        dialog.setMessage(activity.getText(R.string.request_msg));
        // The dialog cannot be dismissed by the back key or by a touch outside it; only the caller
        // can close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Compares two times given as "yyyy-M-d HH:mm" or "HH:mm": -1, 0 or 1 as a is before, equal
     * to or after b. If either has no date only the time of day counts; an unreadable time is 0.
     */
    public static int compareTime(String a, String b) {
        try {
            long ta, tb;
            // The date path is used only when both strings have a space. A date plus "09:30"
            // against "10:00" goes through minuteOfDay: 570 against 600 gives -1.
            if (a.contains(" ") && b.contains(" ")) {
                // Created on each call rather than shared between calls.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm");
                ta = sdf.parse(a.trim()).getTime();
                tb = sdf.parse(b.trim()).getTime();
            } else {
                ta = minuteOfDay(a);
                tb = minuteOfDay(b);
            }
            return ta < tb ? -1 : (ta > tb ? 1 : 0);
        } catch (Exception e) {
            Log.w(TAG, "compareTime " + a + " / " + b + ": " + e);
            return 0;
        }
    }

    private static long minuteOfDay(String time) {
        String t = time.trim();
        // Takes the text after the last space, so a time with a date in front also works. "09:30"
        // gives 9 * 60 + 30 = 570. A string without ":" fails on hm[1] and compareTime returns 0.
        String[] hm = t.substring(t.lastIndexOf(' ') + 1).split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // ---------------- order status -> detail screen ----------------

    /** From an order list: isBws picks the in-city customer screens instead of the express ones. */
    public static void startActivityByStatus(Context context, int status, int orderId, boolean isBws) {
        // Always starts in the caller's task unless the context is not an Activity.
        startDetailActivityByStatus(context, status, orderId, false, isBws);
    }

    public static void startDetailActivityByStatus(Context context, int status, int orderId, boolean newTask) {
        // Always uses the express screens; isBws is fixed to false.
        startDetailActivityByStatus(context, status, orderId, newTask, false);
    }

    public static void startDetailActivityByStatus(Context context, int status, int orderId, boolean newTask, boolean isBws) {
        if (isBws) {
            startBwsCustomerDetailActivityByStatus(context, status, orderId, newTask);
            return;
        }
        Class<?> cls;
        switch (status) {
        case MyHistory.STATUS_NEW:
            cls = OrderDetailNew.class;
            break;
        case MyHistory.STATUS_ACCEPTED:
            cls = OrderDetailAccepted.class;
            break;
        case MyHistory.STATUS_HAS_DOOR:
            cls = OrderDetailWaybillWaiting.class;
            break;
        case MyHistory.STATUS_WAYBILL_ADDED:
        // These three statuses all open the same confirm-taken screen.
        case MyHistory.STATUS_CONFIRM_TAKEN:
        case MyHistory.STATUS_EVALUATED:
            cls = OrderDetailConfirmTaken.class;
            break;
        case MyHistory.STATUS_CANCELED:
            cls = OrderDetailCanceled.class;
            break;
        default:
            // For an unknown status, startOrder only logs it and opens nothing.
            cls = null;
        }
        startOrder(context, cls, status, orderId, newTask);
    }

    /** In-city order seen by the customer. */
    public static void startBwsCustomerDetailActivityByStatus(Context context, int status, int orderId, boolean newTask) {
        Class<?> cls;
        switch (status) {
        case BwsOrder.STATUS_NEW:
            cls = BwsCustomerOrderDetailNewActivity.class;
            break;
        case BwsOrder.STATUS_CARRIER_ACCEPT_ORDER:
            cls = BwsCustomerOrderDetailAcceptedActivity.class;
            break;
        case BwsOrder.STATUS_CARRIER_ARRIVED:
            cls = BwsCustomerOrderDetailDeliveringActivity.class;
            break;
        case BwsOrder.STATUS_GOODS_ARRIVED:
        // Delivery and a time-out confirmation both show the finished screen.
        case BwsOrder.STATUS_CONFIRM_CAUSE_TIME_OUT:
            cls = BwsCustomerOrderDetailFinishedActivity.class;
            break;
        // All three kinds of cancellation share one screen.
        case BwsOrder.STATUS_CANCEL_BY_CUSTOMER:
        case BwsOrder.STATUS_CANCEL_BY_CARRIER:
        case BwsOrder.STATUS_CANCEL_BY_ADMIN:
            cls = BwsCustomerOrderDetailCancelledActivity.class;
            break;
        default:
            cls = null;
        }
        startOrder(context, cls, status, orderId, newTask);
    }

    public static void startCarrierActivityByStatus(Context context, int status, int orderId) {
        startCarrierActivityByStatus(context, status, orderId, false);
    }

    /**
     * The customer router uses the same status values, but this one maps them to the carrier
     * screens.
     */
    public static void startCarrierActivityByStatus(Context context, int status, int orderId, boolean newTask) {
        Class<?> cls;
        switch (status) {
        case BwsOrder.STATUS_NEW:
            cls = BwsCarrierOrderDetailNewActivity.class;
            break;
        case BwsOrder.STATUS_CARRIER_ACCEPT_ORDER:
            cls = BwsCarrierOrderDetailAcceptedActivity.class;
            break;
        case BwsOrder.STATUS_CARRIER_ARRIVED:
            cls = BwsCarrierOrderDetailDeliveringActivity.class;
            break;
        case BwsOrder.STATUS_GOODS_ARRIVED:
        case BwsOrder.STATUS_CONFIRM_CAUSE_TIME_OUT:
            cls = BwsCarrierOrderDetailFinishedActivity.class;
            break;
        case BwsOrder.STATUS_CANCEL_BY_CUSTOMER:
        case BwsOrder.STATUS_CANCEL_BY_CARRIER:
        case BwsOrder.STATUS_CANCEL_BY_ADMIN:
            cls = BwsCarrierOrderDetailCancelledActivity.class;
            break;
        default:
            cls = null;
        }
        startOrder(context, cls, status, orderId, newTask);
    }

    public static void startBwsCarrierDetailActivityByStatus(Context context, int status, int orderId, boolean newTask) {
        // Same as the four-argument startCarrierActivityByStatus.
        startCarrierActivityByStatus(context, status, orderId, newTask);
    }

    private static void startOrder(Context context, Class<?> cls, int status, int orderId, boolean newTask) {
        if (cls == null) {
            Log.w(TAG, "no detail screen for status " + status + " (order " + orderId + ")");
            return;
        }
        // The order id is passed as the int extra "orderid".
        start(context, new Intent(context, cls).putExtra("orderid", orderId), newTask);
    }

    private static void start(Context context, Intent intent, boolean newTask) {
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, such as a service or the application.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
