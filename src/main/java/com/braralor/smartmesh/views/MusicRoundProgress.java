/*
 * Draws a ring-shaped progress indicator: a full 360-degree track in one color, then a second arc
 * in another color whose sweep is the current progress as a fraction of the maximum. Radius and
 * stroke thickness come from XML attributes (defaults 200dp and 10dp) or from the three-argument
 * constructor, which overrides them afterwards. Both paths set the center to radius plus
 * thickness, and that center also fixes the measured size. Each setter stores its value and
 * triggers a redraw.
 */
package com.braralor.smartmesh.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.braralor.smartmesh.R;

import unnamed.AppUtils;

/**
 * 圆形进度条
 */

public class MusicRoundProgress extends View {

    public static final String TAG = "MusicRoundProgress";

    /**
     * Both stops of each pair are the same color, so each sweep gradient paints a single uniform
     * color.
     */
    private int[] doughnutColors = new int[]{0xff2C3640, 0xff2C3640};
    private int[] doughnutColors2 = new int[]{0xff00CDFB, 0xff00CDFB};

    private Paint paint = new Paint();
    private int mCenterX, mCenterY;//中心点的横坐标和纵坐标
    private int mCircleRadius;//圆形的半径
    private int mGradientCircleWidth;//圆形进度条的厚度
    private int mProgress; //当前的进度
    private int mMaxValue = 100; //当前进度的最大值

    public MusicRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
    }

    public MusicRoundProgress(Context context) {
        this(context,null);
    }

    public MusicRoundProgress(Context context, int circleRadius, int circleWidth) {
        this(context,null);
        initViewData(circleRadius,circleWidth);
    }

    private void initViewData( int circleRadius, int circleWidth) {
        this.mCircleRadius = circleRadius;
        this.mGradientCircleWidth = circleWidth;

        // Radius 200 and width 10 put the center at (210, 210), which makes the view 420 by 420.
        this.mCenterX = circleRadius+circleWidth;
        this.mCenterY = circleRadius+circleWidth;
    }

    private void initData(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NewCustomSeekBar);

        try {
            mCircleRadius = typedArray.getDimensionPixelOffset(R.styleable.NewCustomSeekBar_circle_radius, (int) AppUtils.dpToPx(200.0));
            mGradientCircleWidth = typedArray.getDimensionPixelOffset(R.styleable.NewCustomSeekBar_circle_width, (int) AppUtils.dpToPx(10.0));
        } finally {
            typedArray.recycle();
        }

        mCenterX = mCircleRadius + mGradientCircleWidth;
        mCenterY = mCircleRadius + mGradientCircleWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the size is always twice the center.
        setMeasuredDimension(mCenterX * 2, mCenterY * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGradientExCircle(canvas);
        drawProgressCircle(canvas);
    }

    private void drawGradientExCircle(Canvas canvas) {
        // The Paint is shared by both arcs, so it is reset first to drop the previous shader and
        // settings.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mGradientCircleWidth);
        paint.setStyle(Paint.Style.STROKE);
        SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY, doughnutColors, null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(sweepGradient);
        // The stroke is centered on this radius and spreads half its width inside and half
        // outside.
        canvas.drawArc(new RectF(mCenterX - mCircleRadius, mCenterY - mCircleRadius, mCenterX + mCircleRadius, mCenterY + mCircleRadius)
                , 0, 360, false, paint);
    }

    private void drawProgressCircle(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mGradientCircleWidth);
        paint.setStyle(Paint.Style.STROKE);
        SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY, doughnutColors2, null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShader(sweepGradient);
        // The sweep starts at 3 o'clock and runs clockwise; progress 25 of the maximum 100 gives
        // 360 × 25 / 100 = 90 degrees.
        canvas.drawArc(new RectF(mCenterX - mCircleRadius, mCenterY - mCircleRadius, mCenterX + mCircleRadius, mCenterY + mCircleRadius)
                , 0, 360 * ((float) mProgress / mMaxValue), false, paint);
    }


    /**
     * 设置最大进度
     */
    public void setMaxProgress(int maxValue){
        // Progress already stored is kept; only later setCurrProgress calls are bounded by the new
        // maximum.
        mMaxValue = maxValue;
        invalidate();
    }

    public void setCurrProgress(int progress) {
        // Values outside 1..the maximum are dropped without a redraw, so this method cannot set
        // progress back to 0.
        if (progress > 0 && progress <= mMaxValue) {
            this.mProgress = progress;
            invalidate();
        } else {
            return;
        }
    }

}
