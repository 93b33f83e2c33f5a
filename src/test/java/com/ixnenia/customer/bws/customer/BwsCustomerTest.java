/*
 * Drives the customer side of in-city delivery through the dashboard, an ActivityGroup whose
 * current hosted activity is the price tab. Screens opened from it are taken from a
 * started-activity queue and launched by hand, and their results are handed back with
 * returnResult. Each address choice therefore walks a chain of form, search and sometimes map
 * screens, then unwinds it. The usual path runs from two addresses and a weight to a price, then
 * to the submit screen, then to the new order's detail screen, and from there to cancellation, a
 * carrier's handling or the order lists. The test base's backend object is called directly to
 * expire offers and read sign codes.
 */
package com.ixnenia.customer.bws.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.address.bwsAddress.BwsAddressEditActivity;
import com.ixnenia.customer.module.bws.BwsCustomerCalculatePriceActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailAcceptedActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailCancelledActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailDeliveringActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailFinishedActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderDetailNewActivity;
import com.ixnenia.customer.module.bws.BwsCustomerOrderListActivity;
import com.ixnenia.customer.module.bws.BwsCustomerSubmitOrderActivity;
import com.ixnenia.customer.module.bws.BwsTermsActivity;
import com.ixnenia.framework.KDLApplication;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.tobishiba.snappingseekbar.library.views.SnappingSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** In-city delivery, customer side: price, submit, follow, list, terms, address book. */
public class BwsCustomerTest extends AppTest {

    /**
     * Valid only while the price tab is the one the dashboard shows; any other tab makes the cast
     * fail.
     */
    private static BwsCustomerCalculatePriceActivity priceTab(ActivityGroup dashboard) {
        return (BwsCustomerCalculatePriceActivity) dashboard.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * The address screen: types name and phone, then the place: a full address ("…市…") is looked up as typed,
     * a name through the first suggestion, null takes the map's centre; then confirms.
     */
    private static void typeContact(Activity form, String name, String phone, String place, boolean save) {
        type(form, R.id.et_name, name);
        type(form, R.id.et_phone, phone);
        // Tapping the address field starts the search screen, which is launched from the form's
        // recorded intent.
        form.findViewById(R.id.tv_address).performClick();
        Activity search = launch(shadowOf(form).getNextStartedActivity());
        // A place containing 市 is taken as a full address and searched as typed. Anything else
        // goes through the suggestion list.
        if (place != null && place.contains("市")) {
            type(search, R.id.search_box, place);
            search.findViewById(R.id.search_button).performClick();
        } else if (place != null) {
            type(search, R.id.search_box, place);
            ListView list = search.findViewById(R.id.address_suggest_list);
            // Suggestions arrive after typing, so the wait holds until at least one is listed
            // before the first row is clicked.
            waitFor(() -> list.getAdapter().getCount() > 0);
            shadowOf(list).performItemClick(0);
        } else {
            search.findViewById(R.id.get_address_from_map).performClick();
            Activity map = launch(shadowOf(search).getNextStartedActivity());
            // The wait holds until the map screen has filled in the address of its centre.
            waitFor(() -> map.<TextView>findViewById(R.id.tv_detailed_address).length() > 0);
            map.findViewById(R.id.btn_confirm_address).performClick();
            // The map's result goes back to the search screen, which then closes itself.
            returnResult(search, map);
        }
        // Every branch ends with the search screen finishing, and only then is its result passed
        // to the form.
        waitFor(search::isFinishing);
        returnResult(form, search);
        // Only some address forms have the save toggle, so it is set when present and skipped
        // otherwise.
        if (form.findViewById(R.id.tg_save_common_used) != null) {
            ((ToggleButton) form.findViewById(R.id.tg_save_common_used)).setChecked(save);
        }
        form.findViewById(R.id.btn_confirm_address).performClick();
    }

    private static void chooseAddress(ActivityGroup dashboard, int addButton, String name, String phone, String place, boolean save) {
        // The add button starts the selection screen through the dashboard, so the screen is taken
        // from the dashboard's queue and its result goes back to the price tab.
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard);
        price.findViewById(addButton).performClick();
        Activity select = launch(shadowOf(dashboard).getNextStartedActivity());
        typeContact(select, name, phone, place, save);
        returnResult(price, select);
    }

    /** Up to the price: sender at 天河城 and receiver at 广州塔 (each through the first suggestion), at the given weight. */
    private BwsCustomerCalculatePriceActivity priced(ActivityGroup dashboard, String weight) {
        chooseAddress(dashboard, R.id.sub_eff_add_sender_btn, "张三", "13800000001", "天河城", false);
        chooseAddress(dashboard, R.id.sub_eff_add_receiver_btn, "李四", "13800000002", "广州塔", false);
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard);
        type(price, R.id.goods_weight_et, weight);
        // The price is computed after this click. Callers wait for next_step, which shows once the
        // price is ready.
        price.findViewById(R.id.calculate_price).performClick();
        return price;
    }

    /** Up to the submit screen, at 3 kg. */
    private BwsCustomerSubmitOrderActivity submitScreen(ActivityGroup dashboard) {
        BwsCustomerCalculatePriceActivity price = priced(dashboard, "3");
        waitFor(() -> price.findViewById(R.id.next_step).isShown());
        price.findViewById(R.id.next_step).performClick();
        // The submit screen is also started through the dashboard.
        return next(dashboard);
    }

    /** Priced and submitted without photo or time: a new order's detail screen. */
    private BwsCustomerOrderDetailNewActivity newOrder(ActivityGroup dashboard) {
        BwsCustomerSubmitOrderActivity submit = submitScreen(dashboard);
        // Goods name and value are both required, and these values pass the checks that the last
        // tests exercise.
        type(submit, R.id.sub_eff_obj_name_et, "文件");
        type(submit, R.id.goods_value_et, "100");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        BwsCustomerOrderDetailNewActivity detail = next(submit);
        // The detail screen loads the order after it opens, so the layout is waited for before the
        // screen is returned.
        waitFor(() -> detail.findViewById(R.id.layout_order_detail).isShown());
        return detail;
    }

    private static void confirmSweetDialog() {
        // Here the confirm button's id comes from the app's own R, while the carrier tests use the
        // dialog library's R.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void getADeliveryPrice() {
        ActivityGroup dashboard = dashboard().get();
        chooseAddress(dashboard, R.id.sub_eff_add_sender_btn, "张三", "13800000001", "天河城", false);
        chooseAddress(dashboard, R.id.sub_eff_add_receiver_btn, "李四", "13800000002", null, false);
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard);
        assertTrue(screenText(price).contains("广州市天河区天河城"));
        type(price, R.id.goods_weight_et, "8");
        price.findViewById(R.id.calculate_price).performClick();
        waitFor(() -> price.findViewById(R.id.next_step).isShown());
        // 8 kg at the same place: 10 yuan + 2 per kg above 5, steps of 2 yuan.
        String text = screenText(price);
        // Worked through: 10 + 2 × (8 − 5) = 16 yuan, then seven steps of 2 up to 30. screenText
        // puts each value on its own line, so this run of lines checks the whole set, with 0 on
        // the line after the colon.
        assertTrue(text, text.contains("：\n0\n") && text.contains("\n16\n18\n20\n22\n24\n26\n28\n30\n"));
    }

    @Test
    public void submitAnOrderWithPhotoAndPickupTime() throws Exception {
        // Submitting needs a signed-up user, and a new phone gives a new one.
        signUp(newPhone());
        BwsCustomerSubmitOrderActivity submit = submitScreen(dashboard().get());

        submit.findViewById(R.id.sub_eff_take_pic_ib).performClick();
        // As on the carrier form, the first capture is passed false and brings the take-picture
        // button back; the second gives the photo.
        takePhoto(submit, false);
        waitFor(() -> submit.findViewById(R.id.sub_eff_take_pic_ib).isShown());
        submit.findViewById(R.id.sub_eff_take_pic_ib).performClick();
        takePhoto(submit);
        waitFor(() -> submit.findViewById(R.id.sub_eff_goods_ib).isShown());

        type(submit, R.id.sub_eff_obj_name_et, "蛋糕");
        type(submit, R.id.goods_value_et, "200");
        submit.findViewById(R.id.appointment_take_time_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) submit.getFragmentManager().findFragmentByTag(BwsCustomerSubmitOrderActivity.TIMEPICKER_TAG);
        Calendar at = Calendar.getInstance(); // in two hours, within the backend's half hour to a day
        int today = at.get(Calendar.DAY_OF_YEAR);
        // The time is 125 minutes ahead. If that crosses midnight, say 23:00 becoming 01:05, the
        // day of year changes and the picker is told the time is tomorrow.
        at.add(Calendar.MINUTE, 125);
        picker.getPickerLayout().setTomorrow(at.get(Calendar.DAY_OF_YEAR) != today);
        picker.getPickerLayout().getTimePicker().setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.getPickerLayout().getTimePicker().setMinute(at.get(Calendar.MINUTE)); // a tap on the minute closes the picker
        String takeTime = text(submit, R.id.appointment_take_time_tv);
        // The label must end with the chosen time as zero-padded HH:mm, for instance " 01:05".
        assertTrue(takeTime, takeTime.endsWith(String.format(" %02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))));

        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        BwsCustomerOrderDetailNewActivity detail = next(submit);
        waitFor(() -> detail.findViewById(R.id.images_container).isShown());
        String text = screenText(detail);
        // The regex pads a lone digit after a hyphen, so "-3-5 01:05" is looked for as "-03-05
        // 01:05".
        assertTrue(text, text.contains("蛋糕") && text.contains(takeTime.replaceAll("-(\\d)\\b", "-0$1")));
    }

    @Test
    public void followANewOrder() {
        signUp(newPhone());
        BwsCustomerOrderDetailNewActivity detail = newOrder(dashboard().get());
        String countdown = text(detail, R.id.order_new_time_consuming);
        // The pattern accepts anything from 14:00 to 15:59, so a countdown that has just started
        // passes whether or not it has ticked yet.
        assertTrue(countdown, countdown.matches("1[45]:\\d\\d"));

        detail.findViewById(R.id.btn_change_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup prices = detail.findViewById(R.id.bwsPriceContainer);
        ((SnappingSeekBar) prices.getChildAt(prices.getChildCount() - 1)).selectItem(2);
        detail.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> detail.findViewById(R.id.new_order_container).isShown());
        // 3 kg over 2.9 km: 10 yuan, steps of 1; the third is 12
        assertTrue(text(detail, R.id.tv_should_pay).endsWith("12元"));

        // Cancelling takes the title-bar button and then the dialog's confirm, after which the
        // cancelled screen opens.
        detail.findViewById(R.id.btn_title_right).performClick();
        confirmSweetDialog();
        BwsCustomerOrderDetailCancelledActivity cancelled = next(detail);
        waitFor(() -> cancelled.findViewById(R.id.layout_order_detail).isShown());
        assertTrue(screenText(cancelled), screenText(cancelled).contains(cancelled.getString(R.string.order_cancelled)));
    }

    @Test
    public void followAnOrderACarrierTakesAndDelivers() throws Exception {
        signUp(newPhone());
        ActivityGroup dashboard = dashboard().get();
        BwsCustomerOrderDetailNewActivity detail = newOrder(dashboard);
        // The id comes from the detail screen's intent extra and is wrapped as a one-element order
        // array, the shape carry takes.
        String[] accepted = {String.valueOf(detail.getIntent().getIntExtra("orderid", 0))};
        String[] carrier = approvedCarrier(true);
        carry(accepted, carrier, false, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the new-order screen's next poll
        // The new-order screen opens the accepted screen itself once its poll sees the change.
        BwsCustomerOrderDetailAcceptedActivity acceptedScreen = next(detail);
        waitFor(() -> acceptedScreen.findViewById(R.id.layout_order_detail).isShown());
        String text = screenText(acceptedScreen);
        assertTrue(text, text.contains("承运人已接单") && text.contains(backend.signCodeFor(Integer.parseInt(accepted[0]))));
        // Exactly one notification is expected, and tapping it must open the accepted screen for
        // the same order id.
        Intent pushed = tap(notifications(1).get(0));
        assertEquals(BwsCustomerOrderDetailAcceptedActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals(accepted[0], String.valueOf(pushed.getIntExtra("orderid", 0)));

        String token = KDLApplication.getAccount().getToken();
        // Two more orders follow: one picked up and one also delivered. That gives two ongoing
        // orders and one finished.
        carry(order(token), carrier, true, false);
        carry(order(token), carrier, true, true);
        dashboard.findViewById(R.id.tr_menu_bws_order).performClick();
        BwsCustomerOrderListActivity list = next(dashboard);
        ListView ongoing = list.findViewById(R.id.lv_orders);
        waitFor(() -> rows(ongoing) == 2);
        Set<Class<?>> opened = new HashSet<>();
        // Rows start at position 1 because position 0 is the header that rows() leaves out.
        for (int row = 1; row <= 2; row++) {
            shadowOf(ongoing).performItemClick(row);
            opened.add(next(list).getClass());
        }
        assertEquals(new HashSet<>(Arrays.asList(BwsCustomerOrderDetailAcceptedActivity.class,
                BwsCustomerOrderDetailDeliveringActivity.class)), opened);
        // The list is looked up again after switching tabs and idling.
        list.findViewById(R.id.rb_finished).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView finished = list.findViewById(R.id.lv_orders);
        waitFor(() -> rows(finished) == 1);
        shadowOf(finished).performItemClick(1);
        BwsCustomerOrderDetailFinishedActivity done = next(list);
        waitFor(() -> done.findViewById(R.id.layout_order_detail).isShown());
        assertTrue(screenText(done), screenText(done).contains(done.getString(R.string.bws_finished_order)));
    }

    @Test
    public void listMyOrders() {
        signUp(newPhone());
        ActivityGroup dashboard = dashboard().get();
        BwsCustomerOrderDetailNewActivity first = newOrder(dashboard);
        // The first order is cancelled and the second left new, so each of the two tabs checked
        // below lists exactly one.
        first.findViewById(R.id.btn_title_right).performClick();
        confirmSweetDialog();
        // Takes the cancelled screen that the confirmation opened, before the next order is made.
        next(first);
        newOrder(dashboard);
        dashboard.findViewById(R.id.tr_menu_bws_order).performClick();
        BwsCustomerOrderListActivity list = next(dashboard);
        ListView orders = list.findViewById(R.id.lv_orders);
        waitFor(() -> rows(orders) == 1);
        shadowOf(orders).performItemClick(1);
        assertEquals(BwsCustomerOrderDetailNewActivity.class, next(list).getClass());
        list.findViewById(R.id.rb_canceled).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView canceled = list.findViewById(R.id.lv_orders);
        waitFor(() -> rows(canceled) == 1);
        shadowOf(canceled).performItemClick(1);
        assertEquals(BwsCustomerOrderDetailCancelledActivity.class, next(list).getClass());
    }

    @Test
    public void readTheServiceTerms() throws Exception {
        ActivityGroup dashboard = dashboard().get();
        dashboard.findViewById(R.id.btn_title_right).performClick();
        BwsTermsActivity terms = next(dashboard);
        String url = shadowOf((WebView) terms.findViewById(R.id.wv_bws_terms)).getLastLoadedUrl();
        // The page must come from the test backend, and the same URL fetched directly must hold
        // the terms title.
        assertTrue(url, url.startsWith(backend.getUrl()));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the Scanner return the whole stream as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("同城配送服务条款"));
        }
    }

    private static ListView addressBook(ActivityGroup dashboard, int rows) {
        dashboard.findViewById(R.id.tr_menu_bws_address).performClick();
        // The book is started through the dashboard, and the wait ends once it lists exactly the
        // given number of rows.
        ListView list = next(dashboard).findViewById(R.id.lv_address);
        waitFor(() -> rows(list) == rows);
        return list;
    }

    @Test
    public void manageTheAddressBook() {
        signUp(newPhone());
        ActivityGroup dashboard = dashboard().get();
        chooseAddress(dashboard, R.id.sub_eff_add_sender_btn, "张三", "13800000001", "天河城", true);
        chooseAddress(dashboard, R.id.sub_eff_add_receiver_btn, "李四", "13800000002", "广州塔", true);
        ListView list = addressBook(dashboard, 2);
        Activity book = (Activity) list.getContext();
        // Row 0 is the later of the two saved contacts, as the one left after deleting row 0 below
        // shows.
        shadowOf(list).performItemClick(0);
        BwsAddressEditActivity edit = next(book);
        // The edit screen uses the same contact steps. This place has no 市, so it goes through the
        // first suggestion.
        typeContact(edit, "王五", "13800000003", "中山大学", false);
        assertTrue(edit.isFinishing());
        // Closing and reopening the book makes it reload the edited entry.
        book.finish();

        list = addressBook(dashboard, 2);
        book = (Activity) list.getContext();
        assertTrue(screenText(book), screenText(book).contains("王五\n13800000003\n广州市海珠区中山大学"));
        // The long-click listener is called directly, and confirming the dialog removes the row at
        // once, leaving one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirmSweetDialog();
        assertEquals(1, rows(list));
        book.finish();

        // the book offers what is left when an address is chosen
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard);
        // The receiver field opens the selection screen, and rb_select_address switches it to the
        // saved contacts.
        price.findViewById(R.id.sub_eff_receiver_layout).performClick();
        Activity select = launch(shadowOf(dashboard).getNextStartedActivity());
        select.findViewById(R.id.rb_select_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView saved = select.findViewById(R.id.lv_address);
        waitFor(() -> rows(saved) == 1);
        shadowOf(saved).performItemClick(0);
        returnResult(price, select);
        assertTrue(screenText(price), screenText(price).contains("收件人\n张三\n13800000001\n广州市天河区天河城"));
    }

    private static int rows(ListView list) {
        // Header rows are not entries: an adapter with 3 items and one header gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void priceFormChecksAddressWeightAndDistance() {
        ActivityGroup dashboard = dashboard().get();
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard);
        price.findViewById(R.id.sub_eff_add_sender_btn).performClick();
        Activity select = launch(shadowOf(dashboard).getNextStartedActivity());
        type(select, R.id.et_name, "张三");
        type(select, R.id.et_phone, "13800000001");
        // Name and phone alone are refused with input_addr_detail, and the screen stays open.
        select.findViewById(R.id.btn_confirm_address).performClick();
        assertToast(price.getString(R.string.input_addr_detail));
        assertFalse(select.isFinishing());

        chooseAddress(dashboard, R.id.sub_eff_add_sender_btn, "张三", "13800000001", "天河城", false);
        chooseAddress(dashboard, R.id.sub_eff_add_receiver_btn, "李四", "13800000002", "深圳市世界之窗", false);
        // 20.5 is over the 20 kg limit, and "." gives no positive weight. 20 passes both checks,
        // so the request goes out and is refused for distance.
        type(price, R.id.goods_weight_et, "20.5");
        price.findViewById(R.id.calculate_price).performClick();
        assertToast("物品重量不能超过20公斤");
        type(price, R.id.goods_weight_et, ".");
        price.findViewById(R.id.calculate_price).performClick();
        assertToast("物品重量必须大于0");
        type(price, R.id.goods_weight_et, "20");
        price.findViewById(R.id.calculate_price).performClick();
        waitFor(() -> "超出同城配送距离（50公里）".equals(ShadowToast.getTextOfLatestToast()));
        // A refused price leaves next_step hidden.
        assertFalse(price.findViewById(R.id.next_step).isShown());
    }

    @Test
    public void submitFormChecksValueAndPickupTime() {
        signUp(newPhone());
        BwsCustomerSubmitOrderActivity submit = submitScreen(dashboard().get());
        type(submit, R.id.sub_eff_obj_name_et, "花");
        // 5001 is one over the 5000 limit, and "." gives no positive value.
        type(submit, R.id.goods_value_et, "5001");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        assertToast("物品价值不能超过5000元");
        type(submit, R.id.goods_value_et, ".");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        assertToast("物品价值必须大于0");

        submit.findViewById(R.id.appointment_take_time_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) submit.getFragmentManager().findFragmentByTag(BwsCustomerSubmitOrderActivity.TIMEPICKER_TAG);
        Calendar now = Calendar.getInstance();
        // Only the minute is moved, to one past the current minute (59 wraps to 0). The chosen
        // time is therefore too soon and is refused.
        picker.getPickerLayout().getTimePicker().setMinute((now.get(Calendar.MINUTE) + 1) % 60);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("预约取件时间不能早于"));
        // A refused time leaves the field showing its hint.
        assertEquals(submit.getString(R.string.bws_appointment_take_time_hint),
                text(submit, R.id.appointment_take_time_tv));
    }

    @Test
    public void anOrderNobodyTookCanBeResent() {
        signUp(newPhone());
        ActivityGroup dashboard = dashboard().get();
        BwsCustomerOrderDetailNewActivity detail = newOrder(dashboard);
        // The backend expires the offer, and the detail screen is closed so the order is opened
        // again from the list.
        backend.expireBwsOffer(detail.getIntent().getIntExtra("orderid", 0));
        detail.finish();
        dashboard.findViewById(R.id.tr_menu_bws_order).performClick();
        BwsCustomerOrderListActivity list = next(dashboard);
        ListView orders = list.findViewById(R.id.lv_orders);
        waitFor(() -> rows(orders) == 1);
        shadowOf(orders).performItemClick(1);
        BwsCustomerOrderDetailNewActivity again = next(list);
        waitFor(() -> again.findViewById(R.id.btn_reSend_order) != null && again.findViewById(R.id.btn_reSend_order).isShown());
        assertTrue(screenText(again).contains(again.getString(R.string.order_time_out)));
        again.findViewById(R.id.btn_reSend_order).performClick();
        // Resending hides the button and restarts the countdown.
        waitFor(() -> !again.findViewById(R.id.btn_reSend_order).isShown());
        String countdown = text(again, R.id.order_new_time_consuming);
        assertTrue(countdown, countdown.matches("1[45]:\\d\\d"));
    }

    @Test
    public void outsideTheServedCitiesOnlyAMessageShows() {
        // These coordinates are set before the dashboard starts. Outside the served cities, the
        // price tab shows nothing but the not-supported message.
        System.setProperty("baidu.location.lat", "36.5");
        System.setProperty("baidu.location.lng", "95.0");
        BwsCustomerCalculatePriceActivity price = priceTab(dashboard().get());
        assertEquals(price.getString(R.string.bws_not_supported_region), screenText(price).trim());
    }
}
