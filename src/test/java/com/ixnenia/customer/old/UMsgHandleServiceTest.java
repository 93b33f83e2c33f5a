/*
 * Starts the push-handling service by hand after a signed-up user's order has been accepted
 * through the test backend. The intent carries the order id in its "data" JSON, and the service is
 * expected to start a screen that shows the order as accepted, courier's name included.
 */
package com.ixnenia.customer.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.controller.service.UMsgHandleService;
import com.ixnenia.customer.module.order.OrderDetailAccepted;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UMsgHandleServiceTest extends AppTest {

    @Test
    public void pushOpensTheOrderInItsNewStatus() throws Exception {
        signUp("13900000911");
        int orderId = sendOrder();
        backend.courierAccept(orderId);

        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(UMsgHandleService.class, new Intent(UMsgHandleService.ACTION_HANDLE_UMSG)
                .putExtra("data", "{\"orderid\":" + orderId + "}")).create().startCommand(0, 1);
        Intent[] opened = new Intent[1];
        // The started activity appears only after work in the background, so the test polls and
        // keeps the first started intent in a one-element array that the lambda can assign.
        waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity detail = launch(opened[0]);
        assertEquals(OrderDetailAccepted.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("张师傅"));
    }
}
