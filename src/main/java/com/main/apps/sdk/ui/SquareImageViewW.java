/*
 * Measures as a normal ImageView, then forces the view square using the measured width for both
 * sides.
 */
package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewW extends ImageView {

    public SquareImageViewW(Context context) {
        super(context);
    }

    public SquareImageViewW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewW(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    boolean setMeasures = false;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the normal measure pass and the height result is discarded, so a
        // 240 by 100 measure ends up 240x240.
        int width = getMeasuredWidth();

        //Set a square layout, where width and height is the same.
        setMeasuredDimension(width, width);
    }
}
