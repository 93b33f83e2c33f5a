package com.ixnenia.customer.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.order.OrderDetailNew;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ExpressOrderTest extends AppTest {

    /** Signs up through the register screen, as a user reaches it from the login screen. */
    private void signUp(String phone) {
        Activity reg = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.ixnenia.customer.module.register.RegisterActivity.class));
        ((EditText) reg.findViewById(R.id.et_mobile_num)).setText(phone);
        reg.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> backend.smsCodeFor(phone) != null);
        ((EditText) reg.findViewById(R.id.et_verify_code)).setText(backend.smsCodeFor(phone));
        ((android.widget.CheckBox) reg.findViewById(R.id.cb_agreement)).setChecked(true);
        reg.findViewById(R.id.btn_register).performClick();
        waitFor(() -> SQLOpenHelper.getInstance(reg).getAccount() != null);
        waitFor(() -> shadowOf(reg).getNextStartedActivity() != null); // the offer to set a password, left alone
    }

    /** From the app's start to the company list of the dashboard's second tab. */
    private Activity companyList() {
        Activity dashboard = startApp();
        System.out.println("START " + dashboard.getClass());
        if (dashboard.findViewById(R.id.layout_enter) != null) {
            dashboard.findViewById(R.id.layout_enter).performClick();
            dashboard = next(dashboard);
        }
        dashboard.findViewById(R.id.rb_send).performClick();
        Activity tab = ((ActivityGroup) dashboard).getLocalActivityManager().getActivity("AllopatricOrderActivity");
        tab.findViewById(R.id.btn_send_order).performClick();
        Activity list = next(tab);
        android.widget.ListView lv = list.findViewById(R.id.lv_company_list);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    /** Picks an entry of a drop-down spinner as a tap on its list does (the list sets the text). */
    private static void pick(BetterSpinner sp, String name) {
        assertTrue(name, sp.isEnabled());
        android.widget.ListAdapter a = sp.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i).equals(name)) {
                sp.setText(name, false);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private void address(Activity submit, int button, String name, String phone, String province, String city, String county, String street) {
        submit.findViewById(button).performClick();
        Activity addr = next(submit);
        waitFor(() -> ((BetterSpinner) addr.findViewById(R.id.spinner_addr_provence)).getAdapter() != null);
        ((EditText) addr.findViewById(R.id.et_name)).setText(name);
        ((EditText) addr.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) addr.findViewById(R.id.et_address)).setText(street);
        pick(addr.findViewById(R.id.spinner_addr_provence), province);
        pick(addr.findViewById(R.id.spinner_addr_city), city);
        pick(addr.findViewById(R.id.spinner_addr_county), county);
        addr.findViewById(R.id.btn_title_right).performClick();
        assertTrue(addr.isFinishing());
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivityForResult().intent,
                shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
    }

    @Test
    public void chooseACompanyAndSubmit() {
        signUp("13900000061");
        Activity list = companyList();
        android.widget.ListView lv = list.findViewById(R.id.lv_company_list);
        lv.performItemClick(null, 0, 0);
        Activity submit = next(list);
        address(submit, R.id.sub_eff_add_sender_btn, "王寄", "13900000061", "北京市", "北京市", "东城区", "东长安街1号");
        address(submit, R.id.sub_eff_add_receiver_btn, "李收", "13900000062", "上海市", "上海市", "黄浦区", "南京东路2号");
        ((EditText) submit.findViewById(R.id.sub_eff_obj_name_et)).setText("书");
        submit.findViewById(R.id.sub_eff_submit_order).performClick();
        Activity detail = next(submit);
        assertEquals(OrderDetailNew.class, detail.getClass());
        waitFor(() -> screenText(detail).contains("李收"));
        System.out.println(screenText(detail));
    }
}
