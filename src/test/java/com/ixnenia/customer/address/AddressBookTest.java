/*
 * Drives the address book screens under Robolectric as a user would: it signs up a fresh phone
 * number, opens the book from the personal center, and checks results both on screen and in the
 * SQLOpenHelper store. Each step moves to a new screen by clicking and then taking the activity
 * that click started, so the steps must run in order. The helpers fill the editor, choose spinner
 * entries from the spinner's own drop-down list, replay a pause and resume so the list reloads,
 * and delete a row with a made-up swipe.
 */
package com.ixnenia.customer.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.profile.PersonalCenterActivity;
import com.ixnenia.customer.utils.SQLOpenHelper;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

public class AddressBookTest extends AppTest {

    /**
     * Each test passes its own phone number, so the contacts it creates belong to its own
     * signed-up account.
     */
    private Activity openAddressBook(String phone) {
        signUp(dashboard().get(), phone);
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        center.findViewById(R.id.btn_address_manage).performClick();
        return next(center);
    }

    /** Fills the editor as a user would (the spinners by picking from their lists) and saves. */
    private static void fill(Activity edit, String name, String phone, String province, String city, String county, String street) {
        // The province spinner has to be enabled before pick() can open it, and this wait covers
        // the time the editor takes to enable it.
        waitFor(() -> edit.findViewById(R.id.spinner_addr_provence).isEnabled());
        type(edit, R.id.et_name, name);
        type(edit, R.id.et_phone, phone);
        // Province, city and county are picked in this order. The second test shows that picking
        // the province again empties the city and disables the county.
        pick(edit, R.id.spinner_addr_provence, province);
        pick(edit, R.id.spinner_addr_city, city);
        pick(edit, R.id.spinner_addr_county, county);
        type(edit, R.id.et_address, street);
        edit.findViewById(R.id.btn_confirm_addr_list).performClick();
    }

    /** Taps the spinner and the entry in its drop-down list. */
    private static void pick(Activity edit, int id, String entry) {
        BetterSpinner spinner = edit.findViewById(id);
        spinner.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner does not hand out its list, so its private mPopup field is read by
        // reflection. The idle call above lets the popup build its rows first.
        ListView choices = ReflectionHelpers.<ListPopupWindow>getField(spinner, "mPopup").getListView();
        // Items are compared with equals, so the entry must match the offered text exactly. The
        // first match is clicked and the method returns; if nothing matches, the test fails and
        // names the entry.
        for (int i = 0; i < choices.getCount(); i++) {
            if (entry.equals(choices.getItemAtPosition(i))) {
                choices.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /** The user comes back to the screen (it resumes). */
    private static void back(Activity screen) {
        // Calls the activity's own pause and resume steps by reflection, so the list screen runs
        // its resume code as if the user had come back from the editor. The idle afterwards runs
        // whatever resume posted. The tests call this after each save before they read the list.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(ListView list, int row, float dx) {
        float y = list.getChildAt(row).getTop() + 5, x = list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at 5 pixels below the row's top, at the list's horizontal centre, then a move
        // halfway along at 50 ms, then up at the full distance at 100 ms. A negative dx moves
        // left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addEditAndDeleteContactsOfBothKinds() {
        Activity list = openAddressBook("13900000601");
        list.findViewById(R.id.btn_title_right).performClick();
        Activity edit = next(list);
        fill(edit, "张三", "13800000001", "北京市", "北京市", "海淀区", "中关村大街1号");
        assertTrue(edit.isFinishing());
        back(list);
        waitFor(() -> screenText(list).contains("张三"));
        assertTrue(screenText(list), screenText(list).contains("北京市海淀区中关村大街1号"));

        // The sender tab lists the other kind of contact, so the contact added under the first tab
        // must not show there.
        list.findViewById(R.id.rb_sender).performClick();
        list.findViewById(R.id.btn_title_right).performClick();
        edit = next(list);
        fill(edit, "李四", "13800000002", "上海市", "上海市", "徐汇区", "漕溪北路2号");
        back(list);
        waitFor(() -> screenText(list).contains("李四"));
        assertFalse(screenText(list).contains("张三"));

        ListView rows = list.findViewById(R.id.lv_address);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity modify = next(list);
        // The modify screen fills its fields after it opens, so the test waits until the county
        // spinner shows the stored value before it reads the name.
        waitFor(() -> "徐汇区".equals(text(modify, R.id.spinner_addr_county)));
        assertEquals("李四", text(modify, R.id.et_name));
        type(modify, R.id.et_name, "李四娘");
        // Unlike the add editor, the modify screen saves from its title-bar button.
        modify.findViewById(R.id.btn_title_right).performClick();
        back(list);
        waitFor(() -> screenText(list).contains("李四娘"));

        swipe(rows, 0, -rows.getWidth() * 0.8f);
        // Kind 1 is the sender list here. Deleting the swiped row empties it, while kind 0 still
        // holds the one contact added first.
        waitFor(() -> SQLOpenHelper.getInstance(list).getContacts(1).length == 0);
        assertFalse(screenText(list).contains("李四"));
        assertEquals(1, SQLOpenHelper.getInstance(list).getContacts(0).length);
    }

    @Test
    public void saveNamesTheFirstMissingFieldAndPlacesCascade() {
        Activity list = openAddressBook("13900000602");
        list.findViewById(R.id.btn_title_right).performClick();
        Activity edit = next(list);
        waitFor(() -> edit.findViewById(R.id.spinner_addr_provence).isEnabled());
        // Saving an empty form reports the first missing field, the name, in a toast.
        edit.findViewById(R.id.btn_confirm_addr_list).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_name, "王五");
        type(edit, R.id.et_phone, "13800000003");
        type(edit, R.id.et_address, "友谊路1号");
        pick(edit, R.id.spinner_addr_provence, "北京市");
        pick(edit, R.id.spinner_addr_city, "北京市");
        pick(edit, R.id.spinner_addr_county, "海淀区");
        // Choosing another province clears the city already picked and disables the county until a
        // city is chosen again.
        pick(edit, R.id.spinner_addr_provence, "天津市");
        assertEquals("", text(edit, R.id.spinner_addr_city));
        assertFalse(edit.findViewById(R.id.spinner_addr_county).isEnabled());
        edit.findViewById(R.id.btn_confirm_addr_list).performClick();
        assertEquals("请选择市", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // a city without districts is offered as its own district
        pick(edit, R.id.spinner_addr_city, "天津市");
        pick(edit, R.id.spinner_addr_county, "天津");
        edit.findViewById(R.id.btn_confirm_addr_list).performClick();
        assertTrue(edit.isFinishing());
        back(list);
        waitFor(() -> screenText(list).contains("王五"));
        assertTrue(screenText(list), screenText(list).contains("天津市友谊路1号"));
    }
}
