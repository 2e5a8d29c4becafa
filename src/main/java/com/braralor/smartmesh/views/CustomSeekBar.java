package com.braralor.smartmesh.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

/**
 * A horizontal bar with a round thumb. The position is 0..1, the touch's x over the view's width
 * (clamped). It is a seek bar of 0..100 (the position rounded to a percent) so its progress can
 * be read; only the position and its listener are meant for callers.
 */
public class CustomSeekBar extends AbsSeekBar {

    public interface OnPositionChangedListener {
        /**
         * Called on finger down and each move with isFinal false, and on finger up with isFinal
         * true. setPosition does not call it.
         */
        void onPositionChanged(float position, boolean isFinal);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPositionChangedListener mListener;
    private float mPosition;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        // no default style: the two-argument constructor would take the theme's spinner style
        super(context, attrs, 0);
        setMax(100);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    /** position 0..1; values outside are clamped. */
    public void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(1f, position));
        setProgress(Math.round(mPosition * 100));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (getWidth() == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setPosition(event.getX() / getWidth());
        if (mListener != null) {
            mListener.onPositionChanged(mPosition,
                    action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        }
        return true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float w = getWidth();
        float cy = getHeight() / 2f;
        float r = getHeight() * 0.35f;
        float track = getHeight() / 8f;
        mPaint.setColor(0xFF3A4450);
        canvas.drawRoundRect(0, cy - track, w, cy + track, track, track, mPaint);
        float x = Math.max(r, Math.min(w - r, mPosition * w));
        mPaint.setColor(0xFFFBB41B);
        canvas.drawRoundRect(0, cy - track, x, cy + track, track, track, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, cy, r, mPaint);
    }
}
