/*
 * Runs the express-ordering flow end to end under Robolectric, from the dashboard's send tab
 * through company choice, address entry and submission to each later state of an order. Each test
 * signs up its own phone number. companyList leads into newOrder, which fills both addresses
 * through address and pick and returns the loaded detail screen. Later states come from the
 * backend stub (accept, arrive, take), and polled then advances the main looper so the detail
 * screen's status poll opens the matching screen. The backend calls must therefore come before
 * polled, or no new screen is started.
 */
package com.ixnenia.customer.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import com.ixnenia.customer.module.dashboard.DashboardActivity;
import com.ixnenia.customer.module.order.OrderDetailAccepted;
import com.ixnenia.customer.module.order.OrderDetailCanceled;
import com.ixnenia.customer.module.order.OrderDetailConfirmTaken;
import com.ixnenia.customer.module.order.OrderDetailWaybillWaiting;
import com.ixnenia.customer.module.order.fragment.OrderListCanceledFragment;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.order.OrderDetailNew;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpressOrderTest extends AppTest {

    /** From the app's start to the company list of the dashboard's second tab. */
    private Activity companyList() {
        // The send tab lives as a child activity of the dashboard, so its views are reached
        // through the LocalActivityManager under that id string; clicking rb_send first puts that
        // tab on screen.
        DashboardActivity dashboard = dashboard().get();
        dashboard.findViewById(R.id.rb_send).performClick();
        Activity tab = dashboard.getLocalActivityManager().getActivity("AllopatricOrderActivity");
        tab.findViewById(R.id.btn_send_order).performClick();
        Activity list = next(tab);
        ListView lv = list.findViewById(R.id.lv_company_list);
        // The company list fills asynchronously, and callers click row 0, so returning before the
        // adapter has a row would click nothing.
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    /** Picks an entry of a drop-down spinner as a tap on its list does (the list sets the text). */
    private static void pick(BetterSpinner sp, String name) {
        // A disabled spinner would not accept a real tap, so the test stops here with the entry
        // name as the message instead of setting text a user could not reach.
        assertTrue(name, sp.isEnabled());
        android.widget.ListAdapter a = sp.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).equals(name)) {
                // Passing false as the filter flag sets the text without reopening the drop-down.
                // Only a name the adapter offers is set; otherwise the loop ends and the
                // AssertionError names the missing entry.
                sp.setText(name, false);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private void address(Activity submit, int button, String name, String phone, String province, String city, String county, String street) {
        submit.findViewById(button).performClick();
        Activity addr = next(submit);
        // The province adapter arrives after the screen opens; picking before it exists would find
        // no entries and fail in pick.
        waitFor(() -> ((BetterSpinner) addr.findViewById(R.id.spinner_addr_provence)).getAdapter() != null);
        type(addr, R.id.et_name, name);
        type(addr, R.id.et_phone, phone);
        type(addr, R.id.et_address, street);
        // Picks go province, city, county, in the order a user fills them.
        pick(addr.findViewById(R.id.spinner_addr_provence), province);
        pick(addr.findViewById(R.id.spinner_addr_city), city);
        pick(addr.findViewById(R.id.spinner_addr_county), county);
        addr.findViewById(R.id.btn_title_right).performClick();
        // Hands the address screen's result back to the submit screen, as onActivityResult would
        // on a device.
        returnResult(submit, addr);
    }

    /** From the app's start: a new order of the first franchiser, shown on OrderDetailNew. */
    private Activity newOrder(String phone) {
        signUp(phone);
        Activity list = companyList();
        ((ListView) list.findViewById(R.id.lv_company_list)).performItemClick(null, 0, 0);
        Activity submit = next(list);
        address(submit, R.id.sub_eff_add_sender_btn, "王寄", phone, "北京市", "北京市", "东城区", "东长安街1号");
        address(submit, R.id.sub_eff_add_receiver_btn, "李收", "13900000099", "上海市", "上海市", "黄浦区", "南京东路2号");
        type(submit, R.id.sub_eff_obj_name_et, "书");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        Activity detail = next(submit);
        // The detail fills in after the order is created; the receiver's name appearing marks it
        // as loaded.
        waitFor(() -> screenText(detail).contains("李收"));
        return detail;
    }

    private static int orderId(Activity detail) {
        // The order id is read from its text view; a blank or non-numeric value throws
        // NumberFormatException and fails the test.
        return Integer.parseInt(text(detail, R.id.tv_subway_id));
    }

    /** Lets the detail screen poll Order/getStatus (every 10 s) and opens the screen it then starts. */
    private static Activity polled(Activity detail) {
        // Advancing exactly 10 s covers one poll interval, so the state the backend stub already
        // holds is fetched once and the matching detail screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Activity next = next(detail);
        // The new screen hides its main layout until its data arrives, so visibility marks it as
        // ready.
        waitFor(() -> next.findViewById(R.id.layout_order_detail).getVisibility() == View.VISIBLE);
        return next;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chooseACompanyAndSubmit() throws Exception {
        signUp("13900000061");
        Activity list = companyList();
        assertTrue(screenText(list), screenText(list).contains("顺丰速运"));
        ((ListView) list.findViewById(R.id.lv_company_list)).performItemClick(null, 0, 0);
        Activity submit = next(list);
        address(submit, R.id.sub_eff_add_sender_btn, "王寄", "13900000061", "北京市", "北京市", "东城区", "东长安街1号");
        type(submit, R.id.sub_eff_obj_name_et, "书");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        // Submitting without a receiver only shows the prompt toast and keeps the same submit
        // screen, so the receiver can then be added to it.
        assertEquals(submit.getString(R.string.input_receiver_prompt), toast());
        address(submit, R.id.sub_eff_add_receiver_btn, "李收", "13900000062", "上海市", "上海市", "黄浦区", "南京东路2号");

        // The first capture is made with false and the photo button must be shown again before the
        // second, default capture that precedes submission.
        submit.findViewById(R.id.sub_eff_take_pic_ib).performClick();
        takePhoto(submit, false);
        waitFor(() -> submit.findViewById(R.id.sub_eff_take_pic_ib).isShown());
        submit.findViewById(R.id.sub_eff_take_pic_ib).performClick();
        takePhoto(submit);
        submit.findViewById(R.id.sub_eff_submit_order).performClick();

        Activity detail = next(submit);
        assertEquals(OrderDetailNew.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("李收"));
        String shown = screenText(detail);
        assertTrue(shown, shown.contains("上海市黄浦区南京东路2号") && shown.contains("顺丰速运") && shown.contains("书"));
        // The goods picture button appears only once the submitted photo is shown on the detail.
        waitFor(() -> detail.findViewById(R.id.ib_goods_pic).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followANewOrderAndSwitchCompany() {
        Activity detail = newOrder("13900000063");
        detail.findViewById(R.id.btn_change_company).performClick();
        Activity list = next(detail);
        ListView lv = list.findViewById(R.id.lv_company_list);
        // At least two companies are needed because the second row, index 1, is chosen to switch
        // to.
        waitFor(() -> lv.getAdapter().getCount() > 1);
        lv.performItemClick(null, 1, 1);
        Activity resent = next(list);
        waitFor(() -> screenText(resent).contains("圆通速递"));

        // The accept is set on the resent order's id, so polling that screen leads to the accepted
        // screen.
        backend.courierAccept(orderId(resent));
        Activity accepted = polled(resent);
        assertEquals(OrderDetailAccepted.class, accepted.getClass());
        assertTrue(screenText(accepted), screenText(accepted).contains("黄师傅"));
    }

    @Test
    public void cancelWithAReason() {
        Activity detail = newOrder("13900000064");
        detail.findViewById(R.id.btn_title_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.lv_cancel);
        // With the last reason row chosen and nothing typed into it, confirming shows the
        // input_reason toast and keeps the dialog open.
        reasons.performItemClick(null, reasons.getCount() - 1, 0);
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertEquals(detail.getString(R.string.input_reason), toast());
        assertTrue(dialog.isShowing());

        // Choosing the first, fixed reason lets the same confirm succeed, which finishes the
        // detail screen.
        reasons.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        waitFor(detail::isFinishing);
    }

    @Test
    public void courierAcceptedCallAndConfirmArrival() {
        Activity detail = newOrder("13900000065");
        backend.courierAccept(orderId(detail));
        Activity accepted = polled(detail);
        accepted.findViewById(R.id.ib_call_courier).performClick();
        // The call button's intent is only recorded by the shadow, so its ACTION_DIAL action and
        // tel: data can be checked without a dialer.
        Intent dial = shadowOf(accepted).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000211", dial.getDataString());

        accepted.findViewById(R.id.btn_confirm).performClick();
        Activity waiting = next(accepted);
        assertEquals(OrderDetailWaybillWaiting.class, waiting.getClass());
        waitFor(() -> screenText(waiting).contains(waiting.getString(R.string.pay_online)));
    }

    @Test
    public void payOnlineWithACoupon() {
        Activity detail = newOrder("13900000066");
        backend.courierAccept(orderId(detail));
        // Both accept and arrive are set before one poll, so the detail goes straight to the
        // waybill-waiting screen.
        backend.courierArrive(orderId(detail));
        Activity waiting = polled(detail);
        waiting.findViewById(R.id.btn_confirm).performClick();
        Activity paying = next(waiting);
        TextView coupon = paying.findViewById(R.id.tv_coupon);
        // The coupon label is filled asynchronously; waiting for its text keeps the later coupon
        // check from reading a placeholder.
        waitFor(() -> coupon.getText().toString().startsWith("1"));
        paying.findViewById(R.id.layout_coupon).performClick();
        Activity coupons = next(paying);
        View row = coupons.findViewById(R.id.layout_coupon_item);
        // The coupon row reacts to touches rather than clicks, so a down and an up event are sent
        // 2 px inside its top-left corner, taken from its screen location.
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 2, at[1] + 2, 0));
        }
        returnResult(paying, coupons);
        waitFor(() -> coupon.getText().toString().contains("5"));
        type(paying, R.id.et_should_pay, "20");
        // Worked case: 20 typed as the amount to pay, less the coupon of 5 shown above, gives ¥15.
        assertEquals("¥15", text(paying, R.id.tv_real_pay));
        paying.findViewById(R.id.btn_pay).performClick();
        waitFor(paying::isFinishing);
        // The pay screen's result is handed back to the waiting screen, which then shows 15 as
        // paid and reveals the paid layout.
        returnResult(waiting, paying);
        assertEquals("15", text(waiting, R.id.tv_payed_money));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.layout_payed).getVisibility());
    }

    @Test
    public void confirmPickupLikeAndTrackTheWaybill() {
        Activity detail = newOrder("13900000067");
        int id = orderId(detail);
        backend.courierAccept(id);
        backend.courierArrive(id);
        // The waybill number given here is what the tracking screen later has to show.
        backend.courierTake(id, "SF20261217");
        Activity taken = polled(detail);
        assertEquals(OrderDetailConfirmTaken.class, taken.getClass());
        taken.findViewById(R.id.btn_confirm_taken).performClick();
        // Confirming and then liking each change the button's own text once the request completes.
        waitFor(() -> text(taken, R.id.btn_confirm_taken).equals("已确认"));
        taken.findViewById(R.id.tv_good_evalue).performClick();
        waitFor(() -> text(taken, R.id.tv_good_evalue).equals("已点赞"));
        taken.findViewById(R.id.btn_check_waybill).performClick();
        Activity track = next(taken);
        waitFor(() -> screenText(track).contains("SF20261217"));
    }

    @Test
    public void listMyOrdersAndACanceledOrdersReason() {
        Activity first = newOrder("13900000068");
        int canceled = orderId(first);
        first.findViewById(R.id.btn_title_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView reasons = dialog.findViewById(R.id.lv_cancel);
        reasons.performItemClick(null, reasons.getCount() - 1, 0);
        // The reason text field exists only on laid-out rows, and getChildAt indexes children, so
        // waiting until every item has a child makes the last child the last reason.
        waitFor(() -> reasons.getChildCount() == reasons.getCount());
        EditText other = reasons.getChildAt(reasons.getChildCount() - 1).findViewById(R.id.item_et);
        other.setText("寄错了");
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        waitFor(first::isFinishing);

        // The same phone number is used again, so the second order belongs to the same account as
        // the canceled one.
        Activity second = newOrder("13900000068");
        second.findViewById(R.id.btn_title_left).performClick();
        Activity orders = next(second);
        waitFor(() -> screenText(orders).contains("李收"));
        orders.findViewById(R.id.rb_canceled).performClick();
        waitFor(() -> orders.getFragmentManager().findFragmentById(R.id.layout_fragment_content) instanceof OrderListCanceledFragment);
        ListView lv = orders.getFragmentManager().findFragmentById(R.id.layout_fragment_content).getView().findViewById(R.id.lv_orders);
        waitFor(() -> lv.getAdapter().getCount() == 2); // the pull header and the canceled order
        // Position 1 skips the pull header and opens the canceled order.
        lv.performItemClick(null, 1, 1);
        Activity detail = next(orders);
        assertEquals(OrderDetailCanceled.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("寄错了"));
        // The opened order must be the first order, canceled with the typed reason.
        assertEquals(canceled, orderId(detail));
    }
}
