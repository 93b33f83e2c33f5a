/*
 * Draws a row of star bitmaps as a touch-driven rating control with values from 0 to 5.
 * onSizeChanged splits the width into equal cells, and each touch maps an x position to a star
 * count. setProgress clamps and stores that count and requests a redraw, and onDraw paints lit
 * stars up to it and dark ones after it, while a listener hears touch start, move and end.
 */
package com.ixnenia.customer.view;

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

    private Bitmap mStarBright;
    private Bitmap mStarDark;
    private int mMaxProgress;
    private int mProgress;
    private float mWidth;
    private float mHeight;
    /**
     * Width of one star cell; it stays 0 until the first size change, so touch mapping and drawing
     * need layout to have run.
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

    public MySeekBar(Context context) {
        this(context, null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Log.i(TAG, "init");

        mProgress = 0;
        mMaxProgress = MAX_PROGRESS;

        mRect = new RectF();
        mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        final Resources res = getResources();

        mStarBright = BitmapFactory.decodeResource(res, R.drawable.star_bright);
        mStarDark = BitmapFactory.decodeResource(res, R.drawable.star_dark);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged");

        mWidth = w;
        mHeight = h;
        // Example: a 500-pixel-wide view gives cells of 100 pixels each.
        mPand = mWidth / mMaxProgress;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed and no listener is called.
        if (!isEnabled()) {
            return false;
        }
        boolean ret = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION_DOWN:" + event.getX());

                int progressDown = getTouchProgress(event.getX());

                // The start callback fires only when the touched star differs from the current
                // value, so tapping the current star reports no start.
                if (progressDown != mProgress) {
                    setProgress(progressDown);

                    if (mProgressChangeListener != null) {
                        mProgressChangeListener.onMyProgressChangeStart(mProgress);
                    }
                }
                ret = true;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "ACTION_UP:" + event.getX());

                // The end callback fires on every release or cancel, even if the value never
                // changed.
                if (mProgressChangeListener != null) {
                    mProgressChangeListener.onMyProgressChangeEnd(mProgress);
                }
                ret = true;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION_MOVE:" + event.getX());

                // The count is clamped here and again in setProgress, so the value sent to the
                // listener stays within 0..5.
                int progressMove = Math.max(0, Math.min(getTouchProgress(event.getX()), mMaxProgress));

                if (progressMove != mProgress) {
                    setProgress(progressMove);

                    if (mProgressChangeListener != null) {
                        mProgressChangeListener.onMyProgressChanged(mProgress);
                    }
                }
                ret = true;
                break;
        }

        return ret;
    }

    private int getTouchProgress(float touchX) {
        // A touch anywhere in a cell selects that whole cell: with 100-pixel cells, x = 250 gives
        // 1 + 2.5 = 3.5, truncated to 3, and x = 30 gives 1.
        return (int) (1 + touchX / mPand);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i = 0;
        for (i = 0; i < mProgress; i++) {
            // One rectangle is reused for every cell, and the bitmap is scaled to fill the cell
            // width and the full view height.
            mRect.set(mPand * i, 0, mPand * i + mPand, mHeight);
            canvas.drawBitmap(mStarBright, null, mRect, mPaint);
        }

        for (i = mProgress; i < mMaxProgress; i++) {
            mRect.set(mPand * i, 0, mPand * i + mPand, mHeight);
            canvas.drawBitmap(mStarDark, null, mRect, mPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * Recycled bitmaps cannot be drawn again, so this is meant for when the view will no longer
     * draw.
     */
    public void release() {
        if (null != mStarBright) {
            mStarBright.recycle();
        }

        if (null != mStarDark) {
            mStarDark.recycle();
        }
    }

    public void setProgress(int progress) {
        // The early exit compares the raw argument, so out-of-range values still go through the
        // clamp below.
        if (progress == mProgress) {
            return;
        }

        if (progress < 0) {
            mProgress = 0;
        } else if (progress > mMaxProgress) {
            mProgress = mMaxProgress;
        } else {
            mProgress = progress;
        }

        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgressChangeListener(MyProgressChangeListener listener) {
        mProgressChangeListener = listener;
    }
}
