package com.braralor.smartmesh.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 取色板. Three faces: a hue/saturation wheel (setBackgroundImg(true): hue by the angle, clockwise
 * from 3 o'clock, saturation by the distance from the centre), a warm-cool disc
 * (setBackgroundImg(false): left edge warm, right edge cold) and a plain warm or cold pad for
 * single-temperature lights (setCWBgImg(isCold)).
 * setPoint takes hue in degrees 0..360 (as AppUtils.rgbToHsv gives it), saturation 0..1.
 * The listener gets {hue 0..1, saturation 0..1, brightness 1}, the units ColorUtils.HsvColor
 * takes; on the warm-cool disc and the pad the hue is 90 degrees (0.25) and the saturation is
 * the cold share, 0 at the left edge (warm) and 1 at the right edge (cold).
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        /**
         * Called on finger down and each move with isFinal false, and on finger up with isFinal
         * true. setPoint does not call it.
         */
        void onColorChanged(float[] hsb, boolean isFinal);
    }

    private static final int MODE_WHEEL = 0;
    private static final int MODE_WARM_COOL = 1;
    private static final int MODE_TONE = 2;
    private static final int WARM = 0xFFFBB41B;
    private static final int COLD = 0xFFFFFFFF;
    private static final int COLD_TONE = 0xFFCFE6FF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;
    private int mMode = MODE_WHEEL;
    private boolean mCold;
    private float mHue; // degrees
    private float mSaturation;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** hsb: hue in degrees 0..360, saturation 0..1 (brightness is not shown). */
    public void setPoint(float[] hsb) {
        mHue = ((hsb[0] % 360f) + 360f) % 360f;
        mSaturation = Math.max(0f, Math.min(1f, hsb[1]));
        invalidate();
    }

    /** true: the colour wheel; false: the warm-cool disc. */
    public void setBackgroundImg(boolean isColor) {
        mMode = isColor ? MODE_WHEEL : MODE_WARM_COOL;
        invalidate();
    }

    /** The plain pad of a single-temperature light, cold white or warm. */
    public void setCWBgImg(boolean isCold) {
        mMode = MODE_TONE;
        mCold = isCold;
        invalidate();
    }

    private float thumbRadius() {
        return Math.min(getWidth(), getHeight()) / 16f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - thumbRadius();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float r = radius();
        if (mMode == MODE_WHEEL) {
            mHue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0);
            mSaturation = Math.min(1f, (float) Math.hypot(dx, dy) / r);
        } else {
            mHue = 90f;
            mSaturation = Math.max(0f, Math.min(1f, (dx + r) / (2 * r)));
        }
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(new float[]{mHue / 360f, mSaturation, 1f},
                    action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (r <= 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        float tx;
        float ty;
        if (mMode == MODE_WHEEL) {
            mPaint.setShader(new SweepGradient(cx, cy, new int[]{0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
                    0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000}, null));
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setShader(new RadialGradient(cx, cy, r, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, r, mPaint);
            double a = Math.toRadians(mHue);
            tx = cx + (float) Math.cos(a) * mSaturation * r;
            ty = cy + (float) Math.sin(a) * mSaturation * r;
        } else {
            if (mMode == MODE_WARM_COOL) {
                mPaint.setShader(new LinearGradient(cx - r, cy, cx + r, cy, WARM, COLD, Shader.TileMode.CLAMP));
            } else {
                mPaint.setShader(null);
                mPaint.setColor(mCold ? COLD_TONE : WARM);
            }
            canvas.drawCircle(cx, cy, r, mPaint);
            tx = cx - r + 2 * r * mSaturation;
            ty = cy;
        }
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(thumbRadius() / 3f);
        mPaint.setColor(0xFF333333);
        canvas.drawCircle(tx, ty, thumbRadius(), mPaint);
    }
}
