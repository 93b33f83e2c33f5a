/*
 * Scans camera preview frames for a code by passing them between two handlers. The main-thread
 * handler asks CameraManager for a frame, the frame goes to the decode-thread handler as
 * WHAT_DECODE, and the decode thread reports success or failure back to the main handler. Each
 * failed frame leads to one new frame request after RETRY_DELAY, and the first success sets the
 * result and finishes. The flag mScanning is set in onResume and cleared in onPause or on success;
 * while it is false, every main-thread step does nothing, so late replies are dropped.
 */
package com.ixnenia.customer.module.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixnenia.customer.R;
import com.ixnenia.customer.module.TitleActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Barcode / QR scanner. Extra "frameMode" (CameraManager.FrameMode, QR when absent) chooses what
 * is looked for. Camera frames are decoded on a worker thread until one holds a code; the text
 * is returned with RESULT_OK as String extra "scanResult".
 */
public class ScanActivity extends TitleActivity implements Handler.Callback {
    /**
     * Codes 1, 3 and 4 are handled by this activity on the main thread; code 2 is handled only by
     * the decode-thread callback.
     */
    private static final int WHAT_REQUEST_FRAME = 1;
    private static final int WHAT_DECODE = 2;
    private static final int WHAT_DECODE_SUCCEEDED = 3;
    private static final int WHAT_DECODE_FAILED = 4;
    /** Pause between two decode attempts when a frame held no code. */
    private static final long RETRY_DELAY = 300;

    /**
     * Filled in lazily by isBarMode from the intent, so it is set before the title or the layout
     * reads it.
     */
    private CameraManager.FrameMode mFrameMode;
    private Handler mMainHandler;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    /**
     * Set up once in onCreateInit and afterwards used only on the decode thread.
     */
    private MultiFormatReader mReader;
    /**
     * Only touched on the main thread; it guards against frames or results that arrive after a
     * pause or after the first success.
     */
    private boolean mScanning;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public String getTitleStr() {
        return isBarMode() ? "扫描条形码" : "扫描二维码";
    }

    @Override
    public String getRightBtnStr() {
        return null;
    }

    @Override
    public void onRightBtnClick() {
    }

    /**
     * Any extra that is not a FrameMode, including a missing one, falls back to QR. The result is
     * cached, so the intent is read only once.
     */
    private boolean isBarMode() {
        if (mFrameMode == null) {
            Object mode = getIntent().getSerializableExtra("frameMode");
            mFrameMode = mode instanceof CameraManager.FrameMode ? (CameraManager.FrameMode) mode
                    : CameraManager.FrameMode.QR;
        }
        return mFrameMode == CameraManager.FrameMode.BAR;
    }

    @Override
    public void onCreateInit(Bundle savedInstanceState) {
        boolean bar = isBarMode();
        // The framing box: square for QR codes, wide and low for 1D barcodes.
        float density = getResources().getDisplayMetrics().density;
        View frame = findViewById(R.id.view_scan_frame);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // Sizes are in dp converted to pixels; with density 2, a barcode frame is 600 x 240 px and
        // a QR frame is 480 x 480 px.
        lp.width = (int) ((bar ? 300 : 240) * density);
        lp.height = (int) ((bar ? 120 : 240) * density);
        frame.setLayoutParams(lp);
        ((TextView) findViewById(R.id.tv_scan_hint)).setText(bar ? "将条形码放入框内，即可自动扫描"
                : "将二维码放入框内，即可自动扫描");

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, bar ? EnumSet.of(BarcodeFormat.CODE_128,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E, BarcodeFormat.ITF) : EnumSet.of(BarcodeFormat.QR_CODE));
        // Makes the reader spend more time on each frame in exchange for better recognition.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader = new MultiFormatReader();
        mReader.setHints(hints);

        // Posts to this activity's own handleMessage on the main looper.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        // Started here and quit in onDestroy, so decoding never blocks the UI thread.
        mDecodeThread = new HandlerThread("ScanDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj is expected to be the LuminanceSource of a preview frame delivered by
                // CameraManager.requestPreviewFrame.
                if (msg.what != WHAT_DECODE) {
                    return false;
                }
                String text = decode((LuminanceSource) msg.obj);
                if (text != null) {
                    mMainHandler.obtainMessage(WHAT_DECODE_SUCCEEDED, text).sendToTarget();
                } else {
                    mMainHandler.sendEmptyMessage(WHAT_DECODE_FAILED);
                }
                return true;
            }
        });
    }

    /**
     * Runs on the decode thread. Returns null when the frame holds no code of the wanted kind.
     */
    private String decode(LuminanceSource source) {
        try {
            // decodeWithState keeps the hints given to setHints instead of taking new ones on
            // every frame.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on both success and failure, so the reader starts each frame with no state left
            // over from the previous one.
            mReader.reset();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScanning = true;
        // Starts the request, decode, retry loop; onPause stops it again.
        mMainHandler.sendEmptyMessage(WHAT_REQUEST_FRAME);
    }

    @Override
    protected void onPause() {
        mScanning = false;
        CameraManager.stopPreview();
        // Drops a pending retry so that no frame is requested while paused.
        mMainHandler.removeMessages(WHAT_REQUEST_FRAME);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending decode messages are discarded when the looper quits.
        mDecodeThread.quit();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case WHAT_REQUEST_FRAME:
            if (mScanning) {
                CameraManager.requestPreviewFrame(mDecodeHandler, WHAT_DECODE);
            }
            return true;
        case WHAT_DECODE_FAILED:
            if (mScanning) {
                mMainHandler.sendEmptyMessageDelayed(WHAT_REQUEST_FRAME, RETRY_DELAY);
            }
            return true;
        case WHAT_DECODE_SUCCEEDED:
            if (mScanning) {
                // Cleared before finishing, so a second success already queued is ignored.
                mScanning = false;
                Log.i(TAG, "scanResult:" + msg.obj);
                setResult(RESULT_OK, new Intent().putExtra("scanResult", (String) msg.obj));
                finish();
            }
            return true;
        default:
            return false;
        }
    }
}
