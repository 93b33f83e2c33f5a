/*
 * Stand-in for the in-house zxing camera module (com.android.zxing.camera; not served by any
 * registry). The camera is a device, so the picture it would see is given from outside, by
 * setFrame (luminance bytes, one per pixel). requestPreviewFrame hands the frame to a scanner as a
 * zxing LuminanceSource (message obj) once one is there, like a one-shot preview callback.
 */
package com.android.zxing.camera;

import android.os.Handler;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

public final class CameraManager {
    /** What the scanner looks for: a QR code or a 1D barcode. */
    public enum FrameMode {
        QR, BAR
    }

    private static LuminanceSource sFrame;
    private static Handler sHandler;
    private static int sMessage;

    private CameraManager() {
    }

    /** A grey picture, row by row, one byte of luminance per pixel. */
    public static synchronized void setFrame(byte[] luminance, int width, int height) {
        sFrame = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        deliver();
    }

    public static synchronized void clearFrame() {
        sFrame = null;
    }

    /** Sends handler the message what with the frame, now or as soon as a frame is set. */
    public static synchronized void requestPreviewFrame(Handler handler, int what) {
        sHandler = handler;
        sMessage = what;
        deliver();
    }

    /** Drops a pending request, e.g. when the scanner closes. */
    public static synchronized void stopPreview() {
        sHandler = null;
    }

    private static void deliver() {
        if (sHandler != null && sFrame != null) {
            sHandler.obtainMessage(sMessage, sFrame).sendToTarget();
            sHandler = null;
        }
    }
}
