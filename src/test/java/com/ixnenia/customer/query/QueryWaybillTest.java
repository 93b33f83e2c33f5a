/*
 * Drives the waybill query screen, reached from the dashboard's second tab. Helpers choose an
 * express company from a list screen, scan a generated barcode, append numbers and submit, then
 * wait for the track rows. After each child screen, its result is passed back with returnResult
 * before the query screen is checked. The tests cover a scanned number plus a typed one, the toast
 * for each input mistake, and reopening and deleting a recent query.
 */
package com.ixnenia.customer.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class QueryWaybillTest extends AppTest {

    /** Dashboard, second tab, "query express": the waybill query screen. */
    private static Activity queryScreen(Activity dash) {
        // The tab's content is a child activity of the dashboard's ActivityGroup, so the query
        // button is looked up in the group's current activity. The started screen is still read
        // from the dashboard.
        dash.findViewById(R.id.rb_send).performClick();
        ((ActivityGroup) dash).getLocalActivityManager().getCurrentActivity().findViewById(R.id.btn_query_order).performClick();
        return next(dash);
    }

    private static void selectExpress(Activity query, int position) {
        query.findViewById(R.id.btn_select_express).performClick();
        Activity select = next(query);
        ListView list = select.findViewById(R.id.express_list);
        // The express list fills asynchronously, so polling until it holds more than position rows
        // keeps the click below in range.
        waitFor(() -> list.getCount() > position);
        clickItem(list, position);
        returnResult(query, select);
    }

    private static void scan(Activity query, String code) {
        query.findViewById(R.id.btn_scan_order).performClick();
        Activity scanner = next(query);
        showToCamera(new Code128Writer().encode(code, BarcodeFormat.CODE_128, 400, 80));
        waitFor(scanner::isFinishing);
        returnResult(query, scanner);
    }

    private static Activity query(Activity query, String numbers) {
        EditText field = query.findViewById(R.id.order_numbers);
        // Appending keeps any number a scan has already put in. A string starting with a newline
        // therefore adds a second number on its own line.
        field.setText(field.getText() + numbers);
        query.findViewById(R.id.btn_query).performClick();
        return next(query);
    }

    private static String tracks(Activity detail, int count) {
        ListView list = detail.findViewById(R.id.logistic_list);
        waitFor(() -> list.getCount() == count);
        shadowOf(list).populateItems();
        return screenText(detail);
    }

    private static void clickItem(ListView list, int position) {
        shadowOf(list).populateItems();
        // populateItems lays out the rows first, so a child view exists at position for the click
        // to report.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Back from the tracks to the query screen, and its recent queries opened. */
    private static void backToRecentQueries(Activity query, Activity detail) {
        detail.onBackPressed();
        returnResult(query, detail);
        query.findViewById(R.id.recent_query).performClick();
        // Idling the main looper runs the work posted by the click, so the recent query list is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A customer's SF order that the courier has taken with this waybill number. */
    private void takenWaybill(DashboardActivity dash, String waybill) throws Exception {
        signUp(dash, newPhone());
        int order = sendOrder();
        // The order moves through accept, arrive and take, and taking attaches the waybill number
        // that the queries then look up.
        backend.courierAccept(order);
        backend.courierArrive(order);
        backend.courierTake(order, waybill);
    }

    @Test
    public void queryAScannedAndATypedWaybill() throws Exception {
        DashboardActivity dash = dashboard().get();
        takenWaybill(dash, "SF1234567890");

        Activity query = queryScreen(dash);
        selectExpress(query, 0);
        scan(query, "SF1234567890");
        // The scan has already filled SF1234567890, so this adds a second number on a new line.
        // Two track rows are expected: one for the taken waybill and an empty one that comes with
        // a toast.
        Activity detail = query(query, "\nSF0000000001");
        String text = tracks(detail, 2);
        assertTrue(text, text.contains("运单号：SF1234567890\n快递员已揽件，运单号 SF1234567890"));
        assertTrue(text, text.contains("运单号：SF0000000001\n" + "暂无物流信息"));
        assertTrue(ShadowToast.showedToast("暂无该运单的物流信息"));

        backToRecentQueries(query, detail);
        assertTrue(screenText(query), screenText(query).endsWith("最近查询\n顺丰速运\nSF1234567890\n"));
    }

    @Test
    public void mistakesInTheQueryShowTheirMessages() {
        Activity query = queryScreen(dashboard().get());
        query.findViewById(R.id.btn_query).performClick();
        assertEquals(query.getString(R.string.wrong_order_number), ShadowToast.getTextOfLatestToast());
        type(query, R.id.order_numbers, "AB-1");
        query.findViewById(R.id.btn_query).performClick();
        assertEquals(query.getString(R.string.wrong_express), ShadowToast.getTextOfLatestToast());
        selectExpress(query, 1);
        // With an express chosen, the same AB-1 is now rejected as a number. So the empty check
        // comes first, then the express check, then the format check.
        query.findViewById(R.id.btn_query).performClick();
        assertEquals(query.getString(R.string.wrong_order_number), ShadowToast.getTextOfLatestToast());
        type(query, R.id.order_numbers, "\n  \n");
        query.findViewById(R.id.btn_query).performClick();
        assertEquals(query.getString(R.string.wrong_order_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(query).getNextStartedActivity());

        type(query, R.id.order_numbers, "");
        // AB1 gets past the screen's own checks, but the answer is a single row with a format
        // toast, and such a query is not kept in recent queries.
        Activity detail = query(query, "AB1");
        tracks(detail, 1);
        assertEquals("运单号格式不正确，查询无结果", ShadowToast.getTextOfLatestToast());
        backToRecentQueries(query, detail);
        assertEquals(0, ((ListView) query.findViewById(R.id.recent_query_list)).getCount());
    }

    @Test
    public void aRecentQueryOpensAgainAndCanBeDeleted() throws Exception {
        DashboardActivity dash = dashboard().get();
        takenWaybill(dash, "SF7654321000");
        Activity query = queryScreen(dash);
        selectExpress(query, 0);
        Activity detail = query(query, "SF7654321000");
        tracks(detail, 1);
        backToRecentQueries(query, detail);
        ListView recent = query.findViewById(R.id.recent_query_list);
        clickItem(recent, 0);
        assertTrue(tracks(next(query), 1).contains("快递员已揽件，运单号 SF7654321000"));

        // The long-click listener is invoked directly for the first row. Its confirm dialog is a
        // SweetAlert dialog, reached through that library's confirm button id.
        recent.getOnItemLongClickListener().onItemLongClick(recent, recent.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(0, recent.getCount());
        Activity again = queryScreen(dash);
        again.findViewById(R.id.recent_query).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A freshly opened query screen also lists nothing, which shows the deletion was stored
        // and not just removed from one list.
        assertEquals(0, ((ListView) again.findViewById(R.id.recent_query_list)).getCount());
    }
}
