/*
 * Exercises the carrier side of in-city delivery: applying to become a carrier, starting and
 * ending work, and taking an order from acceptance through pickup to delivery. A carrier is logged
 * in by writing its account to the local store and the application flags; the dashboard's carrier
 * tab is then driven by clicks. Account arrays hold the phone at index 0 and the token at index 2.
 * Order arrays hold the order id and the customer's token. Each change made from a carrier screen
 * is checked from the customer's side over HTTP, where the status reads 100 when new, 300 once
 * accepted, 450 after pickup, 550 when delivered and 701 when cancelled.
 */
package com.ixnenia.customer.bws.carrier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.framework.nan.util.FileUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailAcceptedActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailCancelledActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailDeliveringActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailFinishedActivity;
import com.ixnenia.customer.module.bws.BwsCarrierOrderDetailNewActivity;
import com.ixnenia.customer.module.bws.service.ReportLocationService;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.ixnenia.customer.utils.Util;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.model.Account;
import com.widget.PullToRefreshListView.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

public class BwsCarrierTest extends AppTest {

    /** Stores the account as LoginActivity does after a login. */
    private static void logIn(String[] account) {
        // deleteInsertAccount swaps in this account, and index 1 must parse as an int or parseInt
        // throws. The two flags make the app treat the phone at index 0 as logged in without going
        // through the login screen.
        SQLOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .deleteInsertAccount(new Account(account[0], Integer.parseInt(account[1]), account[2]));
        KDLApplication.setUserLogin(true);
        KDLApplication.setUserPhoneNumber(account[0]);
    }

    /** An approved carrier account, logged in on the device; working when asked. */
    private String[] carrier(boolean working) throws Exception {
        // approvedCarrier gives an account that is already approved, working or not as asked.
        // Logging it in makes it the device's user.
        String[] c = approvedCarrier(working);
        logIn(c);
        return c;
    }

    /** A customer's in-city order from 天河城 to 广州塔, submitted over HTTP; returns {orderid, customer token}. */
    private String[] order() throws Exception {
        // Index 2 of the new account is its token, which submits the order as that customer.
        return order(newAccount()[2]);
    }

    /** The order as its customer sees it. */
    private JSONObject customerView(String[] order) throws Exception {
        // Reads the data object the customer sees for this order. Tests use it to confirm what a
        // carrier screen changed on the server.
        return post("Bws/getCustomerStatus", "token", order[1], "orderid", order[0]).getJSONObject("data");
    }

    private static Activity carrierTab(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.rb_receive_within_city).performClick();
        // The tab lives inside the dashboard, so it is reached through the dashboard's local
        // activity manager rather than as a started screen.
        return dashboard.getLocalActivityManager().getCurrentActivity();
    }

    /** One of the order lists of the carrier tab, once it shows at least the given number of orders (newest first). */
    private static ListView orders(DashboardActivity dashboard, int radio, int count) {
        Activity tab = carrierTab(dashboard);
        waitFor(() -> {   // the first list has come (its progress dialog is closed)
            // mProgressDialog is read by reflection. It is null until the tab starts its first
            // load, so the wait needs it both set and closed.
            ProgressDialog loading = ReflectionHelpers.getField(tab, "mProgressDialog");
            return loading != null && !loading.isShowing();
        });
        tab.findViewById(radio).performClick();
        ListView[] list = new ListView[1];
        // The one-element array lets the lambda keep the list it found, which may not exist yet.
        // The adapter count must exceed count because order rows start at child index 1, as the
        // helpers below assume.
        waitFor(() -> (list[0] = tab.findViewById(R.id.lv_orders)) != null && list[0].getAdapter().getCount() > count);
        return list[0];
    }

    /** The detail screen opened from a row button of a carrier list, once its order is shown. */
    private static Activity detail(DashboardActivity dashboard, ListView list, int button) {
        // Child 1 is the newest order, so this opens the detail of the order the test just made.
        list.getChildAt(1).findViewById(button).performClick();
        Activity detail = next(dashboard);
        // The text Cake is taken as the sign that the screen has loaded its order.
        waitFor(() -> screenText(detail).contains("Cake"));
        return detail;
    }

    /** The order taken by a working carrier (and picked up, if asked), opened from the carrier's waiting-for-goods list. */
    private Activity takenOrderDetail(String[] order, boolean pickedUp) throws Exception {
        // The last argument false leaves the order undelivered, so it stays on the
        // waiting-for-goods list whether or not it was picked up.
        carry(order, carrier(true), pickedUp, false);
        DashboardActivity dashboard = dashboard().get();
        return detail(dashboard, orders(dashboard, R.id.rb_carrier_waiting_get_goods, 1), R.id.btn_check_detail);
    }

    private static Intent startedService(Class<?> type) {
        Intent intent;
        // Each call removes one intent from the started-service queue, so intents for other
        // services met along the way are dropped. If none matches, the test fails.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type + " not started");
    }

    /** Fills the carrier application form as a user does and submits it. */
    private static void applyWith(Activity form, String idNumber) throws Exception {
        type(form, R.id.et_name, "Wang Wu");
        form.findViewById(R.id.rb_female).performClick();
        form.findViewById(R.id.tv_birth_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker picker = ((DatePickerDialog) form.getFragmentManager().findFragmentByTag("datepicker")).getDatePicker();
        // DatePicker months count from zero, so this is day 7 of month index 2 (March) in 1990. It
        // matches the 19900307 digits in the ID number the first test passes.
        picker.updateDate(1990, 2, 1);
        picker.updateDate(1990, 2, 7);
        type(form, R.id.et_common_address, "天河路1号");
        type(form, R.id.et_id_number, idNumber);
        form.findViewById(R.id.take_pic_ib).performClick();
        // The first capture is passed false, and the form goes back to showing the take-picture
        // button. The second, plain call yields a photo, after which pic_ib shows.
        takePhoto(form, false);
        waitFor(() -> form.findViewById(R.id.take_pic_ib).isShown());
        form.findViewById(R.id.take_pic_ib).performClick();
        takePhoto(form);
        waitFor(() -> form.findViewById(R.id.pic_ib).isShown());
        type(form, R.id.et_emergency_person_name, "Wang Er");
        type(form, R.id.et_emergency_person_phone, "13912345678");
        type(form, R.id.et_emergency_person_relationship, "brother");
        form.findViewById(R.id.btn_register).performClick();
    }

    @Test
    public void applyToBecomeACarrier() throws Exception {
        String[] me = newAccount();
        logIn(me);
        ActivityController<DashboardActivity> home = dashboard();
        DashboardActivity dashboard = home.get();
        Activity tab = carrierTab(dashboard);
        waitFor(() -> tab.findViewById(R.id.register_button).isShown());
        assertEquals(tab.getString(R.string.bws_not_carrier), text(tab, R.id.tv_error_user_message));
        tab.findViewById(R.id.register_button).performClick();
        // The dashboard is paused while the form is in front and resumed after the form closes, so
        // the tab runs its resume code and reloads the carrier status.
        home.pause();
        Activity form = next(dashboard);
        applyWith(form, "44010619900307123X");
        waitFor(form::isFinishing);

        home.resume();
        waitFor(() -> text(tab, R.id.tv_error_user_message).equals(tab.getString(R.string.bws_requesting_carrier)));
        assertEquals(KDLApplication.CarrierStatus.requesting, KDLApplication.getBwsCarrierStatus());
        // The backend approves the application directly. Pausing and resuming again makes the tab
        // pick up the new status.
        backend.approveCarrier(me[0]);
        home.pause().resume();
        waitFor(() -> text(tab, R.id.tv_error_user_message).equals(tab.getString(R.string.bws_not_working)));
        assertEquals(tab.getString(R.string.bws_start_work), text(dashboard, R.id.btn_title_right));
    }

    @Test
    public void aRefusedApplicationShowsTheServersMessage() throws Exception {
        logIn(newAccount());
        DashboardActivity dashboard = dashboard().get();
        Activity tab = carrierTab(dashboard);
        waitFor(() -> tab.findViewById(R.id.register_button).isShown());
        tab.findViewById(R.id.register_button).performClick();
        Activity form = next(dashboard);
        // The server refuses a ten-digit ID number. Its message shows as a toast, the form stays
        // open and the status stays nonCarrier.
        applyWith(form, "4401061990");
        waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(KDLApplication.CarrierStatus.nonCarrier, KDLApplication.getBwsCarrierStatus());
    }

    @Test
    public void startWorkReportsTheLocationAndEndWorkStopsIt() throws Exception {
        String[] order = order();
        String[] me = carrier(false);
        // This carrier takes the order before starting work, so there is an order whose customer
        // view can receive the reported locations.
        carry(order, me, false, false);
        DashboardActivity dashboard = dashboard().get();
        Activity tab = carrierTab(dashboard);
        Button work = dashboard.findViewById(R.id.btn_title_right);
        waitFor(() -> work.getText().toString().equals(tab.getString(R.string.bws_start_work)));
        work.performClick();
        waitFor(() -> work.getText().toString().equals(tab.getString(R.string.bws_end_work)));
        assertTrue(post("Bws/getCarrierInfo", "token", me[2]).getJSONObject("data").getBoolean("isWorking"));
        Activity working = dashboard.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> working.findViewById(R.id.lv_orders) != null && working.findViewById(R.id.lv_orders).isShown());

        // Robolectric records started services without running them, so the recorded intent is
        // used here to build and start the service.
        Intent report = startedService(ReportLocationService.class);
        Robolectric.buildService(ReportLocationService.class, report).create().startCommand(0, 1);
        waitFor(() -> customerView(order).getJSONArray("locations").length() > 0);
        JSONObject fix = customerView(order).getJSONArray("locations").getJSONObject(0);
        assertEquals(23.1383, fix.getDouble("lat"), 1e-6);   // 天河城, the device's position
        assertEquals(113.3292, fix.getDouble("lng"), 1e-6);

        work.performClick();
        waitFor(() -> work.getText().toString().equals(tab.getString(R.string.bws_start_work)));
        assertFalse(post("Bws/getCarrierInfo", "token", me[2]).getJSONObject("data").getBoolean("isWorking"));
        // Ending work must also stop the reporting service, which is the next one in the
        // stopped-service queue.
        assertEquals(ReportLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void seeWaitingOrdersAndAcceptOne() throws Exception {
        String[] order = order();
        carrier(true);
        DashboardActivity dashboard = dashboard().get();
        ListView list = orders(dashboard, R.id.rb_carrier_waiting_accept_order, 1);
        assertEquals("天河路208号", text(list.getChildAt(1), R.id.tv_address));
        // Position 1 is the same first order row, and it opens the new-order detail screen.
        shadowOf(list).performItemClick(1);
        Activity detail = next(dashboard);
        assertEquals(BwsCarrierOrderDetailNewActivity.class, detail.getClass());
        waitFor(() -> text(detail, R.id.tv_subway_id).equals(order[0]));
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals(BwsCarrierOrderDetailAcceptedActivity.class, next(detail).getClass());
        // Confirming on the detail screen accepts the order, after which the customer sees status
        // 300.
        assertEquals(300, customerView(order).getInt("status"));
    }

    @Test
    public void pullForNewOrdersAndAcceptFromTheRow() throws Exception {
        String[] first = order();
        carrier(true);
        DashboardActivity dashboard = dashboard().get();
        PullToRefreshListView list = (PullToRefreshListView) orders(dashboard, R.id.rb_carrier_waiting_accept_order, 1);
        int rows = list.getAdapter().getCount();
        String[] second = order();
        list.refresh();
        // Waits until the refresh has finished and has added exactly the one new order.
        waitFor(() -> list.getAdapter().getCount() == rows + 1 && !list.isRefreshing());
        list.getChildAt(2).findViewById(R.id.tv_order_operation).performClick();   // the first order, now second
        Activity tab = dashboard.getLocalActivityManager().getCurrentActivity();
        // Accepting from the row button switches the tab to the waiting-for-goods list. Only the
        // first order moves to 300; the second stays at 100.
        waitFor(() -> ((RadioButton) tab.findViewById(R.id.rb_carrier_waiting_get_goods)).isChecked());
        assertEquals(300, customerView(first).getInt("status"));
        assertEquals(100, customerView(second).getInt("status"));
    }

    @Test
    public void anOrderAnotherCarrierTookIsRefusedWithTheServersMessage() throws Exception {
        String[] order = order();
        carrier(true);
        DashboardActivity dashboard = dashboard().get();
        ListView list = orders(dashboard, R.id.rb_carrier_waiting_accept_order, 1);
        // A second approved carrier takes the order after the list has loaded, so the row still
        // offers the order when it is tapped.
        carry(order, approvedCarrier(true), false, false);
        list.getChildAt(1).findViewById(R.id.tv_order_operation).performClick();
        waitFor(() -> "订单已被接单或已取消".equals(ShadowToast.getTextOfLatestToast()));
        Activity tab = dashboard.getLocalActivityManager().getCurrentActivity();
        // The refused order leaves the tab on the waiting-to-accept list.
        assertTrue(((RadioButton) tab.findViewById(R.id.rb_carrier_waiting_accept_order)).isChecked());
    }

    @Test
    public void pickUpTheGoodsWithAPhoto() throws Exception {
        String[] order = order();
        Activity detail = takenOrderDetail(order, false);
        // Confirming without a goods photo is refused with the take-picture prompt asserted below.
        detail.findViewById(R.id.btn_confirm).performClick();
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals(detail.getString(R.string.bws_take_pic_prompt), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.take_pic_ib).performClick();
        takePhoto(detail, false);
        waitFor(() -> detail.findViewById(R.id.take_pic_ib).isShown());
        detail.findViewById(R.id.take_pic_ib).performClick();
        takePhoto(detail);
        waitFor(() -> detail.findViewById(R.id.goods_pic_ib).isShown());
        // The goods code and the one photo are both stored on the order and appear in the
        // customer's basic data.
        type(detail, R.id.goods_code_et, "A1");
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals(BwsCarrierOrderDetailDeliveringActivity.class, next(detail).getClass());
        JSONObject seen = customerView(order);
        assertEquals(450, seen.getInt("status"));
        assertEquals(1, seen.getJSONObject("basic").getJSONObject("goods").getJSONArray("carrierImgUrl").length());
        assertEquals("A1", seen.getJSONObject("basic").getString("goodsCode"));
    }

    @Test
    public void cancelBeforePickingUp() throws Exception {
        String[] order = order();
        Activity detail = takenOrderDetail(order, false);
        detail.findViewById(R.id.btn_title_right).performClick();
        // Idling lets the cancel confirmation dialog appear before ShadowDialog reads it back.
        shadowOf(Looper.getMainLooper()).idle();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Activity cancelled = next(detail);
        assertEquals(BwsCarrierOrderDetailCancelledActivity.class, cancelled.getClass());
        waitFor(() -> screenText(cancelled).contains("Cake"));
        assertEquals(701, customerView(order).getInt("status"));
    }

    @Test
    public void deliverWithTheSignCode() throws Exception {
        String[] order = order();
        Activity detail = takenOrderDetail(order, true);
        assertEquals(BwsCarrierOrderDetailDeliveringActivity.class, detail.getClass());
        detail.findViewById(R.id.btn_confirm).performClick();
        EditText code = detail.findViewById(R.id.sign_codes_et);
        String signCode = backend.signCodeFor(Integer.parseInt(order[0]));
        // The wrong code always differs from the real one: 1111 when the real code is 0000, and
        // 0000 otherwise.
        code.setText(signCode.equals("0000") ? "1111" : "0000");
        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "签收码错误".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(signCode);
        detail.findViewById(R.id.btn_confirm).performClick();
        assertEquals(BwsCarrierOrderDetailFinishedActivity.class, next(detail).getClass());
        // Category 3 of the customer's list is read here; its first entry must be this order at
        // status 550.
        JSONObject finished = post("Bws/getCustomerList", "token", order[1], "category", "3").getJSONObject("data")
                .getJSONArray("list").getJSONObject(0);
        assertEquals(order[0], finished.getString("orderid"));
        assertEquals(550, finished.getInt("status"));
    }

    @Test
    public void routeToTheRecipientOnAMap() throws Exception {
        String[] order = order();
        Activity detail = takenOrderDetail(order, true);
        detail.findViewById(R.id.tv_recipient_address).performClick();
        Activity map = next(detail);
        assertEquals("阅江西路222号", text(map, R.id.address_info));
        map.findViewById(R.id.route_plan).performClick();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
        Polyline[] route = new Polyline[1];
        waitFor(() -> {
            // Scans every overlay and keeps the last polyline found, so the wait ends once the
            // route is drawn.
            for (Overlay o : baiduMap.getOverlays()) {
                if (o instanceof Polyline) {
                    route[0] = (Polyline) o;
                }
            }
            return route[0] != null;
        });
        List<LatLng> points = route[0].getPoints();
        assertEquals(23.1383, points.get(0).latitude, 1e-6);   // the carrier at 天河城
        // The route's last point must be the recipient's position.
        assertEquals(23.1124, points.get(points.size() - 1).latitude, 1e-6);
        assertEquals(113.331, points.get(points.size() - 1).longitude, 1e-6);
    }

    @Test
    public void seeFinishedOrders() throws Exception {
        String[] order = order();
        String[] me = carrier(true);
        // Once picked up and delivered, the order shows on the finished list.
        carry(order, me, true, true);
        DashboardActivity dashboard = dashboard().get();
        ListView list = orders(dashboard, R.id.rb_carrier_finished, 1);
        assertEquals(order[0], text(list.getChildAt(1), R.id.tv_order_id));
        // Here the row's operation button, not the check-detail button, opens the finished detail.
        Activity detail = detail(dashboard, list, R.id.tv_order_operation);
        assertEquals(BwsCarrierOrderDetailFinishedActivity.class, detail.getClass());
        assertTrue(screenText(detail), screenText(detail).contains("已完成"));
    }
}
