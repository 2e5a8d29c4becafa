package com.braralor.smartmesh.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.braralor.smartmesh.R;

/**
 * A progress ring with a text in its middle: the percent (setCurrProgress, 0..100) or a word in a
 * given colour (setShowText). Reads circle_radius (0 or unset: fit the view), circle_width and
 * circle_progress_color of the NewCustomSeekBar styleable.
 */
public class NewCustomSeekBar extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ColorStateList mPercentColors;
    private final int mRadius;
    private final int mRingWidth;
    private final int mRingColor;
    private int mProgress;

    public NewCustomSeekBar(Context context) {
        this(context, null);
    }

    public NewCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewCustomSeekBar);
        mRadius = a.getDimensionPixelSize(R.styleable.NewCustomSeekBar_circle_radius, 0);
        mRingWidth = a.getDimensionPixelSize(R.styleable.NewCustomSeekBar_circle_width,
                (int) (10 * getResources().getDisplayMetrics().density));
        mRingColor = a.getColor(R.styleable.NewCustomSeekBar_circle_progress_color, 0xFF00CDFB);
        a.recycle();
        mPercentColors = getTextColors();
        setGravity(Gravity.CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /** progress 0..100: the ring fills that share and the text shows "progress%". */
    public void setCurrProgress(int progress) {
        mProgress = progress;
        setTextColor(mPercentColors);
        setText(progress + "%");
        invalidate();
    }

    /** Shows text in color (ARGB) in place of the percent; the ring keeps its progress. */
    public void setShowText(String text, int color) {
        setTextColor(color);
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = mRadius > 0 ? mRadius : Math.min(cx, cy) - mRingWidth / 2f;
        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(0xFF2C3640);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(mRingColor);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360 * mProgress / 100f, false, mPaint);
        super.onDraw(canvas);
    }
}
