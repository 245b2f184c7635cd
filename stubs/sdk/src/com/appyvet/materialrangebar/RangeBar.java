// Stand-in for material-rangebar's RangeBar: two pins over ticks 110..200 (step 1), moved by value or by dragging.
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library, whose tick range can be set, the pins here always sit on ticks 110 to 200 in
 * steps of 1. Values are rounded and clamped rather than checked, so setRangePinsByValue(105.4,
 * 250) gives indices 0 and 90. The listener fires on every pin change. A touch moves the nearer
 * pin.
 */
public class RangeBar extends View {
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private static final int START = 110, END = 200;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int left = 0, right = END - START;
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 3);
        setMinimumHeight((int) (radius * 5));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener l) { listener = l; }

    public void setRangePinsByValue(float leftValue, float rightValue) {
        setPins(Math.round(leftValue) - START, Math.round(rightValue) - START);
    }

    private void setPins(int l, int r) {
        left = Math.max(0, Math.min(l, END - START));
        right = Math.max(left, Math.min(r, END - START));
        invalidate();
        if (listener != null)
            listener.onRangeChangeListener(this, left, right, String.valueOf(START + left), String.valueOf(START + right));
    }

    private float x(int index) {
        return getPaddingLeft() + radius + index * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius) / (END - START);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float w = x(1) - x(0);
        int index = w <= 0 ? 0 : Math.max(0, Math.min(END - START, Math.round((e.getX() - x(0)) / w)));
        if (e.getAction() == MotionEvent.ACTION_DOWN) draggingLeft = Math.abs(index - left) < Math.abs(index - right) || index < left;
        if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_MOVE) {
            int l = draggingLeft ? Math.min(index, right) : left, r = draggingLeft ? right : Math.max(index, left);
            if (l != left || r != right) setPins(l, r);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x(0), y, x(END - START), y, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xff));
        canvas.drawLine(x(left), y, x(right), y, paint);
        canvas.drawCircle(x(left), y, radius, paint);
        canvas.drawCircle(x(right), y, radius, paint);
    }
}
