package com.ixnenia.customer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.profile.PersonalCenterActivity;
import com.ixnenia.customer.module.scan.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderSearchingTest extends AppTest {

    @After
    public void cameraOff() {
        CameraManager.clearFrame();
    }

    /** Shows the camera a Code 128 barcode of the text. */
    static void showBarcode(String text) {
        BitMatrix bars = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 1);
        int w = bars.getWidth(), h = 100;
        byte[] grey = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                grey[y * w + x] = (byte) (bars.get(x, 0) ? 0 : 255);
            }
        }
        CameraManager.setFrame(grey, w, h);
    }

    @Test
    public void scanningAWaybillFillsInItsNumber() {
        PersonalCenterTest.signUp(backend, "13900000701");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        center.findViewById(R.id.btn_delivery_query).performClick();
        Activity searching = next(center);
        searching.findViewById(R.id.btn_scan_order).performClick();
        Intent scanIntent = shadowOf(searching).peekNextStartedActivityForResult().intent;
        Activity scan = next(searching);
        assertEquals(ScanActivity.class, scan.getClass());
        assertTrue(screenText(scan).contains("扫描条形码"));
        showBarcode("SF1234567890");
        waitFor(scan::isFinishing);
        shadowOf(searching).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("SF1234567890", ((EditText) searching.findViewById(R.id.et_order_num)).getText().toString());
    }
}
