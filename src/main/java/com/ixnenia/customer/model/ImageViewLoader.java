/*
 * Loads a bitmap from a URL into an ImageView, using a cache of soft references keyed by URL that
 * all instances share. loadImage shows a cached bitmap at once, or starts a thread running run(),
 * which downloads and decodes the image into the cache and then posts a message. handleMessage, on
 * the Handler's looper thread, reads the cache again and sets the view. The view and URL pass
 * between these steps in instance fields, so each instance serves one load at a time.
 */
package com.ixnenia.customer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.android.tools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 加载网络图片到 {@link ImageView }
 * 
 */
public class ImageViewLoader implements Runnable, Handler.Callback {

	// 图片缓存
	private static Map<String, SoftReference<Bitmap>> mSoftRefeBmps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	private ImageView mImageView;
	
	private String mImageUrl;
	
	/**
	 * new Handler(this) binds to the Looper of the thread that constructs the loader, so from()
	 * must be called on a thread with a Looper; handleMessage, which touches the view, runs there.
	 */
	private Handler mHandler = new Handler(this);
 
	private ImageViewLoader() {
	}
	
	public static ImageViewLoader from() {
		return new ImageViewLoader();
	}
	
	public void loadImage(ImageView imageView, String imageUrl) {
		mImageView = imageView;
		mImageUrl = imageUrl;
		
		if (Util.legalStr(mImageUrl)) {
			SoftReference<Bitmap> softRefBmp = mSoftRefeBmps.get(mImageUrl);
			if (softRefBmp != null) {
				Bitmap bmp = softRefBmp.get();
				// The garbage collector may clear a soft reference, so an entry can hold a null
				// bitmap; that case falls through to a fresh download.
				if (bmp != null) {
					mImageView.setImageBitmap(bmp);
					return;
				}
			}
			
			new Thread(ImageViewLoader.this).start();
		}
	}

	@Override
	public void run() {
		try {
			URL bitmapUrl = new URL(mImageUrl);
			HttpURLConnection conn = (HttpURLConnection) bitmapUrl.openConnection();
			try {
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(HttpConst.HTTP_OUT_TIME);
				
				InputStream in = conn.getInputStream();
				try {
					// decodeStream returns null for data it cannot decode. The null is cached and
					// the message is still sent, so the view keeps its old image. On an
					// IOException no message is sent at all.
					mSoftRefeBmps.put(mImageUrl, new SoftReference<Bitmap>(BitmapFactory.decodeStream(in)));
				} finally {
					in.close();
				}
				Message msg = mHandler.obtainMessage();
				msg.sendToTarget();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		SoftReference<Bitmap> softImg = mSoftRefeBmps.get(mImageUrl);
		if (softImg != null) {
			Bitmap img = softImg.get();
			if (img != null) {
				mImageView.setImageBitmap(img);
			}
		}
		
		return true;
	}
}
