package com.ixnenia.customer.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.utils.SQLOpenHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Steps shared by the query and push tests: start the app to the dashboard, register, place an order. */
public abstract class CustomerSteps extends AppTest {

    private static int nextPhone = (int) (System.nanoTime() % 1000000);

    protected static String newPhone() {
        return String.format("147%08d", nextPhone++ % 100000000);
    }

    protected static Activity dashboard() {
        Activity guide = startApp();
        guide.findViewById(R.id.layout_enter).performClick();
        return next(guide);
    }

    /** Registers the phone through the dashboard's login and register screens. */
    protected void register(Activity dashboard, String phone) {
        dashboard.findViewById(R.id.btn_title_login).performClick();
        Activity login = next(dashboard);
        login.findViewById(R.id.btn_register).performClick();
        Activity reg = next(login);
        ((EditText) reg.findViewById(R.id.et_mobile_num)).setText(phone);
        reg.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        ((EditText) reg.findViewById(R.id.et_verify_code)).setText(backend.smsCodeFor(phone));
        reg.findViewById(R.id.cb_agreement).performClick();
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(reg::isFinishing);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the offer to set a password is left unanswered
        }
    }

    /** Places an express order with company 101 (SF) as the registered app would; returns its id. */
    protected int sendOrder() throws Exception {
        String sender = "{\"name\":\"张三\",\"phone\":\"13900000000\",\"address\":\"东长安街1号\"}";
        String info = "{\"companyId\":101,\"sender\":" + sender + ",\"receiver\":" + sender.replace("张三", "李四")
                + ",\"location\":{\"lat\":39.9087,\"lng\":116.3975},\"goods\":{\"name\":\"书\"}}";
        String token = SQLOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getAccount().getToken();
        JSONObject reply = post("Order/sendOrder", "token=" + token + "&info=" + URLEncoder.encode(info, "UTF-8"));
        assertEquals(reply.toString(), 1, reply.getInt("errno"));
        return reply.getJSONObject("data").getInt("orderid");
    }

    protected JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return new JSONObject(b.toString("UTF-8"));
    }

    /** Hands the finished screen's result back to the screen that started it. */
    protected static void returnTo(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    protected static void clickItem(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
