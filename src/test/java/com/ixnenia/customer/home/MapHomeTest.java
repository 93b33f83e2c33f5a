/*
 * Tests the map home screen, reached through the welcome screen, and the courier detail screen.
 * openMapAt sets the baidu.location.place system property, starts the dashboard and then the
 * welcome screen, and advances the main looper one second so the welcome screen opens the map.
 * Markers are found by coordinates on the BaiduMap inside bmapView and clicked or dragged through
 * the map itself. The tests check the courier and company popups, province choice for sending, the
 * own-position info window and its lookup after a drag, the press-back-twice exit, and the courier
 * detail's rating and logo.
 */
package com.ixnenia.customer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.controller.WelcomeActivity;
import com.ixnenia.customer.module.expressCompany.CompanyListActivity;
import com.ixnenia.customer.module.expressCompany.ProvinceListActivity;
import com.ixnenia.customer.module.home.BMLocActivity;
import com.ixnenia.customer.module.home.CourierDetailActivity;
import com.ixnenia.customer.widget.customView.MySeekBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class MapHomeTest extends AppTest {

    /** The old home: the welcome screen (its manifest entry) opens the map after a second. */
    private static BMLocActivity openMapAt(String place) {
        System.setProperty("baidu.location.place", place);
        // The dashboard's result is not used here; only the welcome screen that follows is kept.
        dashboard();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return next(welcome);
    }

    private static BaiduMap map(Activity home) {
        // The MapView is the first child of the bmapView container, not the view with that id
        // itself.
        return ((MapView) ((android.view.ViewGroup) home.findViewById(R.id.bmapView)).getChildAt(0)).getMap();
    }

    private static Marker markerAt(BaiduMap map, double lat, double lng) {
        for (Overlay o : map.getOverlays()) {
            // Coordinates are matched within 1e-6 degrees. If none matches, the method returns
            // null, which the waitFor calls read as markers not loaded yet.
            if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - lat) < 1e-6
                    && Math.abs(((Marker) o).getPosition().longitude - lng) < 1e-6) {
                return (Marker) o;
            }
        }
        return null;
    }

    @Test
    public void mapShowsNearbyCouriersAndCompaniesAndSendsThroughAProvince() {
        BMLocActivity home = openMapAt("王府井百货大楼");
        BaiduMap map = map(home);
        waitFor(() -> markerAt(map, 39.9110, 116.4080) != null && markerAt(map, 39.9150, 116.4110) != null);
        waitFor(() -> "北京市".equals(text(home, R.id.tv_location)));

        assertTrue(map.performMarkerClick(markerAt(map, 39.9110, 116.4080)));
        // Each marker click opens a new popup, so the latest popup has to be read again after
        // every click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("张师傅", text(popup.getContentView(), R.id.tv_name));
        assertEquals("顺丰速运东城营业部", text(popup.getContentView(), R.id.tv_company));
        popup.dismiss();
        map.performMarkerClick(markerAt(map, 39.9150, 116.4110));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("圆通速递王府井网点", text(popup.getContentView(), R.id.tv_company_name));
        ImageView logo = popup.getContentView().findViewById(R.id.iv_company_logo);
        waitFor(() -> logo.getDrawable() != null);
        popup.dismiss();

        home.findViewById(R.id.btn_bmloc_send_order).performClick();
        ProvinceListActivity provinces = next(home);
        waitFor(() -> provinces.findViewById(R.id.actv_dest_province) != null
                && ((AutoCompleteTextView) provinces.findViewById(R.id.actv_dest_province)).getAdapter() != null);
        AutoCompleteTextView actv = provinces.findViewById(R.id.actv_dest_province);
        actv.requestFocus();
        actv.setText("广东");
        actv.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down list is read from AutoCompleteTextView's private mPopup field by
        // reflection; the typed province must leave exactly one match.
        ListView choices = ReflectionHelpers.<ListPopupWindow>getField(actv, "mPopup").getListView();
        assertEquals(1, choices.getCount());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Choosing it starts the company list for a result, passing destAreaId and the own
        // position's latitude, the same 39.9204 used for the own marker below.
        Intent sent = shadowOf(provinces).getNextStartedActivityForResult().intent;
        assertEquals(CompanyListActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(440000, sent.getIntExtra("destAreaId", 0));
        assertEquals(39.9204, sent.getDoubleExtra("lat", 0), 1e-4);
    }

    @Test
    public void myMarkerTellsWhereIAmDraggingItLooksUpTheNewPlaceAndBackTwiceLeaves() {
        BMLocActivity home = openMapAt("王府井百货大楼");
        BaiduMap map = map(home);
        waitFor(() -> markerAt(map, 39.9110, 116.4080) != null
                && "北京市".equals(text(home, R.id.tv_location)));
        // The user's own marker is the one at the located position, separate from the courier and
        // company markers.
        Marker me = markerAt(map, 39.9204, 116.4174);
        map.performMarkerClick(me);
        View window = map.getInfoWindow().getBitmapDescriptor().getView();
        assertEquals("我在东长安街附近", text(window, R.id.button_title));
        assertEquals("北京市北京市东城区东长安街", text(window, R.id.button_info));

        map.performMarkerDrag(me, new LatLng(31.2378, 121.4802));
        // Dragging the own marker to a new point makes the screen look the place up again, so the
        // location label changes.
        waitFor(() -> "上海市".equals(text(home, R.id.tv_location)));

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the toast and leaves the screen open; the second, right
        // after, finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void courierDetailShowsTheCourierWithTheCompanyLogo() throws Exception {
        JSONObject courier = new JSONObject().put("name", "李师傅").put("star", 4.6)
                .put("company", new JSONObject().put("name", "圆通速递王府井网点").put("logo", backend.getUrl() + "files/logo/2.png"));
        Activity detail = launch(new Intent(RuntimeEnvironment.getApplication(), CourierDetailActivity.class)
                .putExtra("data", courier.toString()));
        assertTrue(screenText(detail).contains("李师傅\n圆通速递王府井网点"));
        // A star value of 4.6 shows on the seek bar as progress 5.
        assertEquals(5, ((MySeekBar) detail.findViewById(R.id.sb_judge)).getProgress());
        waitFor(() -> ((ImageView) detail.findViewById(R.id.iv_icon)).getDrawable() != null);
    }
}
