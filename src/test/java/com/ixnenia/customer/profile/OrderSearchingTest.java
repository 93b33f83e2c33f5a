/*
 * Follows the waybill search from the personal center to the scanner and back. A Code 128 barcode
 * is generated for a waybill number and shown to the camera. The scan screen then finishes, and
 * its result is passed back to the search screen, whose order number field must then hold the
 * encoded text.
 */
package com.ixnenia.customer.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.oned.Code128Writer;
import com.ixnenia.customer.AppTest;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.profile.PersonalCenterActivity;
import com.ixnenia.customer.module.scan.ScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrderSearchingTest extends AppTest {

    @Test
    public void scanningAWaybillFillsInItsNumber() {
        signUp(dashboard().get(), "13900000701");
        Activity center = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        center.findViewById(R.id.btn_delivery_query).performClick();
        Activity searching = next(center);
        searching.findViewById(R.id.btn_scan_order).performClick();
        Activity scan = next(searching);
        assertEquals(ScanActivity.class, scan.getClass());
        assertTrue(screenText(scan).contains("扫描条形码"));
        // Code128Writer turns the waybill text into a 400 by 100 bit matrix, which is the image
        // handed to showToCamera.
        showToCamera(new Code128Writer().encode("SF1234567890", BarcodeFormat.CODE_128, 400, 100));
        waitFor(scan::isFinishing);
        // returnResult carries the finished scanner's result back to the searching screen, and the
        // field check below depends on this step.
        returnResult(searching, scan);
        assertEquals("SF1234567890", text(searching, R.id.et_order_num));
    }
}
