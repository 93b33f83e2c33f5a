package com.ixnenia.customer.old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.service.UMsgHandleService;
import com.ixnenia.customer.module.order.OrderDetailAccepted;
import com.ixnenia.customer.module.register.RegisterActivity;
import com.ixnenia.framework.KDLApplication;
import com.ixnenia.framework.model.Account;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class UMsgHandleServiceTest extends AppTest {

    @Test
    public void pushOpensTheOrderInItsNewStatus() throws Exception {
        Account account = register("13900000911");
        String info = "{\"companyId\":101,\"location\":{\"lat\":39.91,\"lng\":116.41},\"goods\":{\"name\":\"书\"},"
                + "\"sender\":{\"name\":\"王一\",\"phone\":\"13900000911\",\"address\":\"东城区东单1号\"},"
                + "\"receiver\":{\"name\":\"李二\",\"phone\":\"13900000912\",\"address\":\"上海市黄浦区1号\"}}";
        int orderId;
        try (InputStream in = new URL(backend.getUrl() + "Order/sendOrder?uid=" + account.getUid() + "&token="
                + account.getToken() + "&info=" + URLEncoder.encode(info, "UTF-8")).openStream()) {
            orderId = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getInt("orderid");
        }
        backend.courierAccept(orderId);

        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens opened while signing up
        }
        Robolectric.buildService(UMsgHandleService.class, new Intent(UMsgHandleService.ACTION_HANDLE_UMSG)
                .putExtra("data", "{\"orderid\":" + orderId + "}")).create().startCommand(0, 1);
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity detail = launch(opened[0]);
        assertEquals(OrderDetailAccepted.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("张师傅"));
    }

    /** Signs up on the register screen with the SMS code the backend sent. */
    private Account register(String phone) {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_mobile_num)).setText(phone);
        reg.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        ((EditText) reg.findViewById(R.id.et_verify_code)).setText(backend.smsCodeFor(phone));
        reg.findViewById(R.id.cb_agreement).performClick();
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        return KDLApplication.getAccount();
    }
}
