/*
 * Turns off drag scrolling in a grid by reporting move events as handled without passing them to
 * the GridView.
 */
package com.braralor.smartmesh.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 禁止滑动的gridview
 */

public class NotSlipGridView extends GridView {
    public NotSlipGridView(Context context) {
        super(context);
    }

    public NotSlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotSlipGridView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down, up and other actions still go through normal dispatch, so only the drag is
        // blocked.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;//禁止Gridview进行滑动
        }
        return super.dispatchTouchEvent(ev);
    }
}
