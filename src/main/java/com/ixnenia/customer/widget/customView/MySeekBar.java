/*
 * Draws a row of mMaxProgress star cells showing an integer rating from 0 to 5, and lets touches
 * set it. onSizeChanged divides the width into equal cells. onDraw paints bright stars for the
 * first mProgress cells and dark ones for the rest. onTouchEvent maps a touch x to a cell count
 * and applies it through setProgress, which clamps and redraws. The listener hears start on a
 * press that changes the value, changed on each move that changes it, and end on release or
 * cancel.
 */
package com.ixnenia.customer.widget.customView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixnenia.customer.R;

public class MySeekBar extends View {
	
	private final String TAG = getClass().getSimpleName();	
	
	private static final int MAX_PROGRESS = 5;
	
	private int mProgress;
	private int mMaxProgress;

	private Bitmap mStarBright;
	private Bitmap mStarDark;
	
	private float mWidth;
	private float mHeight;
	/**
	 * Width of one star cell. It is zero until the first layout, and touch mapping divides by it.
	 */
	private float mPand;
	
	private Paint mPaint;
	
	private RectF mRect;
	
	private MyProgressChangeListener mProgressChangeListener;

	public interface MyProgressChangeListener {
		public void onMyProgressChangeStart(int progress);
		public void onMyProgressChanged(int progress);
		public void onMyProgressChangeEnd(int progress);
	}
	
	private void init() {
		Log.i(TAG, "init");
		mProgress = 0;
		mMaxProgress = MAX_PROGRESS;
		mRect = new RectF();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		Resources res = getResources();
		mStarBright = BitmapFactory.decodeResource(res, R.drawable.star_bright);
		mStarDark = BitmapFactory.decodeResource(res, R.drawable.star_dark);
	}
	
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MySeekBar(Context context) {
		// Chains through the two-argument constructor to the three-argument one with defStyle 0,
		// so init runs exactly once.
		this(context,null);
	}
	
	public MySeekBar(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i(TAG, "onSizeChanged");
		mWidth = w;
		mHeight = h;
		mPand = mWidth/mMaxProgress;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
            return false;
        }
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i(TAG, "ACTION_DOWN:"+event.getX());
			// A press notifies start only when it changes the value, but end is sent on release
			// either way.
			int progress = getTouchProgress(event.getX());
			if (progress != mProgress) {
				setProgress(progress);
				if (mProgressChangeListener != null) {
					mProgressChangeListener.onMyProgressChangeStart(mProgress);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE:"+event.getX());
			// Clamped here to 0..mMaxProgress before the comparison with mProgress.
			progress = Math.max(0, Math.min(getTouchProgress(event.getX()), mMaxProgress));
			if (progress != mProgress) {
				setProgress(progress);
				if (mProgressChangeListener != null) {
					mProgressChangeListener.onMyProgressChanged(mProgress);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.i(TAG, "ACTION_UP:"+event.getX());
			if (mProgressChangeListener != null) {
				mProgressChangeListener.onMyProgressChangeEnd(mProgress);
			}
			return true;
		default:
		}
		return false;
	}
	
	

	/**
	 * Converts x to a 1-based cell count. With width 500, mPand is 100: x = 250 gives (int) 3.5 =
	 * 3, x = 0 gives 1, and x = 650 gives 7, which callers clamp to 5.
	 */
	private int getTouchProgress(float touchX){
		return (int) (1+touchX/mPand);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mProgress; i++) {
			// Each cell stretches its bitmap to mPand wide by the full view height.
			mRect.set(mPand * i, 0, mPand * i + mPand, mHeight);
			canvas.drawBitmap(mStarBright, null, mRect, mPaint);
		}
		for (int i = mProgress; i < mMaxProgress; i++) {
			mRect.set(mPand * i, 0, mPand * i + mPand, mHeight);
			canvas.drawBitmap(mStarDark, null, mRect, mPaint);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * Recycled bitmaps cannot be drawn, so call this only once the view will not draw again.
	 */
	public void release() {
		if (mStarBright != null) {
			mStarBright.recycle();
		}
		if (mStarDark != null) {
			mStarDark.recycle();
		}
	}

	
	/**
	 * Out-of-range values are clamped to 0..mMaxProgress. The view redraws only when the requested
	 * value differs from the current one.
	 */
	public void setProgress(int progress) {
		if (progress != mProgress) {
			if (progress < 0) {
				mProgress = 0;
			}else if(progress > mMaxProgress) {
				mProgress = mMaxProgress;
			} else {
				mProgress = progress;
			}
			invalidate();
		}
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	public void setProgressChangeListener(MyProgressChangeListener progressChangeListener) {
		this.mProgressChangeListener = progressChangeListener;
	}
}
