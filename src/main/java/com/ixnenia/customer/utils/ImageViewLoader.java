/*
 * Loads one image URL into one ImageView, backed by a process-wide cache of soft references keyed
 * by URL. loadImage shows a cached bitmap at once; otherwise it starts a thread whose run
 * downloads, decodes and caches the image, then posts a message. handleMessage, running on the
 * Handler's thread, reads the cache back and sets the view. The Handler binds to the looper of the
 * thread that constructs the instance, so from() must be called on a thread with a Looper,
 * normally the UI thread.
 */
package com.ixnenia.customer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ixnenia.customer.AppConst;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageViewLoader implements Runnable,Handler.Callback {

	/**
	 * Shared by every instance. If the collector has reclaimed a bitmap, its cleared soft
	 * reference counts as a miss and triggers a new download.
	 */
	private static Map<String,SoftReference<Bitmap>> mSoftRefeBmps = Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	private Handler mHandler;
	
	private ImageView mImageView;
	private String mImageUrl;
		
	private ImageViewLoader() {
		this.mHandler = new Handler(this);
	}

	public static ImageViewLoader from() {
		return new ImageViewLoader();
	}
	
	public void loadImage(ImageView imageView,String imageUrl) {
		mImageView = imageView;
		mImageUrl = imageUrl;
		if (Util.legalStr(mImageUrl)) {
			SoftReference<Bitmap> softReference = mSoftRefeBmps.get(mImageUrl);
			if (softReference!=null) {
				Bitmap bmp = softReference.get();
				if (bmp!=null) {
					mImageView.setImageBitmap(bmp);
					return;
				}
			}
			new Thread(this).start();
		}
	}
	
	@Override
	public void run() {
		try {
			URL url = new URL(mImageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(AppConst.HTTP_OUT_TIME);
				InputStream in = conn.getInputStream();
				try {
					// If decoding fails, the cache holds a reference to null and handleMessage
					// leaves the view unchanged.
					mSoftRefeBmps.put(mImageUrl, new SoftReference<Bitmap>(BitmapFactory.decodeStream(in)));
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			Message msg = mHandler.obtainMessage();
			msg.sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		SoftReference<Bitmap> softReference = mSoftRefeBmps.get(mImageUrl);
		if (softReference!=null) {
			Bitmap bmp = softReference.get();
			if (bmp!=null) {
				mImageView.setImageBitmap(bmp);
			}
		}
		return true;
	}

}
