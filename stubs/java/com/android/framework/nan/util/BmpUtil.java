/*
 * Stand-in for the in-house com.android.framework.nan utility library (not served by any
 * registry): bitmap helpers for photos before upload. getBmp decodes an image file shrunk to fit
 * within maxWidth x maxHeight (aspect kept, never enlarged), brought to the given JPEG quality
 * (100 = no re-encoding); saveBmpAsFile writes a bitmap as a JPEG file.
 */
package com.android.framework.nan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BmpUtil {
    private static final String TAG = "BmpUtil";

    /** Returns null when the file cannot be decoded. */
    public static Bitmap getBmp(String path, float maxWidth, float maxHeight, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = decode(path, opts);
        if (bmp == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / bmp.getWidth(), maxHeight / bmp.getHeight()));
        if (scale < 1f) {
            int w = Math.max(1, Math.round(bmp.getWidth() * scale));
            int h = Math.max(1, Math.round(bmp.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        if (quality < 100) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            byte[] jpeg = out.toByteArray();
            Bitmap reencoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (reencoded != null) {
                bmp.recycle();
                bmp = reencoded;
            }
        }
        return bmp;
    }

    /** Opens the file itself: decodeFile's own close needs JDK internals under Robolectric. */
    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + path, e);
                }
            }
        }
    }

    /** Does nothing for a null bitmap; a write failure is logged. */
    public static void saveBmpAsFile(Bitmap bmp, File file) {
        if (bmp == null || bmp.isRecycled()) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot close " + file, e);
                }
            }
        }
    }
}
