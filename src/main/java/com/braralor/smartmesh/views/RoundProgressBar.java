package com.braralor.smartmesh.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A progress ring with a text in its middle. setProgress (0..100) fills the ring and shows
 * "progress%"; setText(text, color) shows a word in that colour (ARGB), which the percent keeps.
 */
public class RoundProgressBar extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        setText(progress + "%");
        invalidate();
    }

    public void setText(String text, int color) {
        setTextColor(color);
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float width = Math.min(cx, cy) / 10f;
        float r = Math.min(cx, cy) - width / 2f;
        mPaint.setStrokeWidth(width);
        mPaint.setColor(0xFF2C3640);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(0xFF44DB5E);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * mProgress / 100f, false, mPaint);
        super.onDraw(canvas);
    }
}
