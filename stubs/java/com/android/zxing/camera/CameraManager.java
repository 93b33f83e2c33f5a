/*
 * Stand-in for the in-house zxing camera module (com.android.zxing.camera; not served by any
 * registry). The camera is a device, so the picture it would see is given from outside: by
 * setFrame (luminance bytes, one per pixel, or a Bitmap) or by the system property
 * "camera.frame" naming an image file. requestPreviewFrame hands the frame to a scanner as a
 * zxing LuminanceSource (message obj) once one is there, like a one-shot preview callback.
 */
package com.android.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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

    public static synchronized void setFrame(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        sFrame = new RGBLuminanceSource(w, h, pixels);
        deliver();
    }

    public static synchronized void clearFrame() {
        sFrame = null;
    }

    /** Sends handler the message what with the frame, now or as soon as a frame is set. */
    public static synchronized void requestPreviewFrame(Handler handler, int what) {
        sHandler = handler;
        sMessage = what;
        if (sFrame == null) {
            String path = System.getProperty("camera.frame");
            if (path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    Bitmap picture = BitmapFactory.decodeStream(in);
                    if (picture != null) {
                        setFrame(picture);
                        return;
                    }
                } catch (IOException e) {
                    Log.e("CameraManager", "cannot read camera.frame " + path, e);
                }
            }
        }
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
