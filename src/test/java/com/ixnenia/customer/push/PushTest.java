/*
 * Follows pushes from the test backend to notifications and on to the screens they open. Order
 * pushes raise notifications whose intents target the detail screen for the order's current
 * status. Pushes not meant for the current user raise nothing, while a new in-city order rings
 * with the app's remind sound. A coupon push leads to the coupon list and its terms page. The
 * notification center lists notices and reports them as read to the server.
 */
package com.ixnenia.customer.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.avos.avoscloud.PushService;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.coupon.CouponListActivity;
import com.ixnenia.customer.module.order.OrderDetailAccepted;
import com.ixnenia.customer.module.order.OrderDetailWaybillWaiting;
import com.ixnenia.customer.module.profile.PersonalCenterActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTest {

    @Test
    public void orderPushesOpenTheOrderByItsStatus() throws Exception {
        signUp(dashboard().get(), newPhone());
        int order = sendOrder();
        backend.courierAccept(order);
        // Only the accept push is expected so far. Its tapped intent names the accepted-order
        // screen and carries the order id as the orderid extra.
        Intent opened = tap(notifications(1).get(0));
        assertEquals(OrderDetailAccepted.class.getName(), opened.getComponent().getClassName());
        assertEquals(order, opened.getIntExtra("orderid", 0));
        // The user reads the order and goes back; while its screen is open, it clears the pushes of its order.
        Robolectric.buildActivity(OrderDetailAccepted.class, opened).setup().pause().stop().destroy();
        backend.courierArrive(order);
        // The second notification is the arrival push. Its text joins the order id with the pickup
        // message, and tapping it now leads to the waybill-waiting detail screen instead.
        Notification arrived = notifications(2).get(1);
        assertEquals("订单" + order + "：快递员已上门取件", shadowOf(arrived).getContentText());
        assertEquals(OrderDetailWaybillWaiting.class, launch(tap(arrived)).getClass());
    }

    @Test
    public void pushesForOthersShowNothingAndANewInCityOrderRings() {
        Activity dash = dashboard().get();
        // No account is signed up in this test, and the first two payloads are addressed to uid 1.
        // Only the third payload, type 4000, may raise a notification, so notifications(1) expects
        // exactly one.
        PushService.deliver("{\"alert\":\"券\",\"extra\":{\"type\":1000,\"extra\":{\"type\":1,\"uid\":1}}}");
        PushService.deliver("{\"alert\":\"单\",\"extra\":{\"type\":2000,\"extra\":{\"uid\":1,\"orderid\":1,\"status\":300}}}");
        PushService.deliver("{\"alert\":\"新的同城订单\",\"extra\":{\"type\":4000,\"extra\":{\"orderid\":5001,\"status\":100,\"userType\":2}}}");
        Notification ring = notifications(1).get(0);
        assertEquals("新的同城订单", shadowOf(ring).getContentText());
        // The sound is the app's raw remind resource, addressed by an android.resource URI built
        // from the package name and the resource id.
        assertEquals(Uri.parse("android.resource://" + dash.getPackageName() + "/" + R.raw.remind), ring.sound);
        assertEquals(4000, shadowOf(ring.contentIntent).getSavedIntent().getIntExtra("orderMessageType", 0));
    }

    @Test
    public void aCouponPushOpensMyCouponsAndTheirDescription() {
        String phone = newPhone();
        signUp(dashboard().get(), phone);
        backend.addCoupon(phone, 10, 101);
        Activity coupons = launch(tap(notifications(1).get(0)));
        assertEquals(CouponListActivity.class, coupons.getClass());
        ListView list = coupons.findViewById(R.id.lv_coupon);
        // The list is polled until it holds three coupons. populateItems then lays out the rows so
        // their texts show up in screenText.
        waitFor(() -> list.getCount() == 3);
        shadowOf(list).populateItems();
        String text = screenText(coupons);
        assertTrue(text, text.contains("¥5.0\n全部快递公司") && text.contains("¥10.0\n顺丰速运东城营业部"));

        coupons.findViewById(R.id.btn_title_right).performClick();
        Activity description = next(coupons);
        // The title's right button opens a description screen, whose web view must load the coupon
        // terms page under the backend's base URL.
        assertEquals(backend.getUrl() + "Term/CouponDescription.html",
                shadowOf((WebView) description.findViewById(R.id.wv_coupon_description)).getLastLoadedUrl());
    }

    @Test
    public void theNotificationCenterListsMyNoticesAndReadsThem() throws Exception {
        signUp(dashboard().get(), newPhone());
        int order = sendOrder();
        backend.courierAccept(order);
        Activity personal = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        personal.findViewById(R.id.btn_noti_center).performClick();
        Activity center = next(personal);
        ListView list = center.findViewById(R.id.lv_noti_center);
        // Two notices are expected: a waiting one from sending the order, and an accepted one that
        // carries the courier's name, branch and phone.
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).populateItems();
        String text = screenText(center);
        assertTrue(text, text.contains("已被接单\n") && text.contains("张师傅\n顺丰速运东城营业部\n13800000201"));
        assertTrue(text, text.contains("等待接单\n"));
        String token = SQLOpenHelper.getInstance(center).getAccount().getToken();
        // After the center has listed the notices, the server's hasUnread flag for this account's
        // token must read 0.
        assertEquals(0, post("Notification/hasUnread", "token", token).getJSONObject("data").getInt("hasUnread"));
    }
}
