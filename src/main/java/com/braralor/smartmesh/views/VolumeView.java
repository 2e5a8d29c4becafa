/*
 * Draws nine rounded bars on the view's middle line. start, stop and setVolume only change state
 * and call invalidate, and onDraw sizes each bar from the clamped volume and its distance from the
 * centre bar.
 */
package com.braralor.smartmesh.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The listening wave: a row of bars whose height follows the recognizer's volume (0..30) between
 * start() and stop(); stopped, the bars lie flat.
 */
public class VolumeView extends View {

    private static final int MAX_VOLUME = 30;
    private static final int BARS = 9;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRunning;
    private int mVolume;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF00CDFB);
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
        mVolume = 0;
        invalidate();
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(MAX_VOLUME, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bar centres sit at step, 2·step … 9·step; a width of 200 gives step 20 and bars 10 wide.
        float step = getWidth() / (float) (BARS + 1);
        float cy = getHeight() / 2f;
        float half = step / 4f;
        for (int i = 1; i <= BARS; i++) {
            // the middle bar is the tallest
            float shape = 1f - Math.abs(i - (BARS + 1) / 2f) / BARS;
            // A bar is never shorter than half, so a flat bar is a 2·half square, and the half
            // corner radius draws it as a dot; the centre bar at volume 30 spans two thirds of the
            // height.
            float h = Math.max(half, mRunning ? getHeight() / 3f * shape * mVolume / MAX_VOLUME : 0);
            canvas.drawRoundRect(i * step - half, cy - h, i * step + half, cy + h, half, half, mPaint);
        }
    }
}
