/*
 * Measures as a normal ImageView, then forces the view square using the measured height for both
 * sides.
 */
package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewH extends ImageView {

    public SquareImageViewH(Context context) {
        super(context);
    }

    public SquareImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height obeys the height spec through the normal measure pass, while the width is
        // overridden, so a 300 high measure gives 300x300.
        int height = getMeasuredHeight();

        //Set a square layout, where width and height is the same.
        setMeasuredDimension(height, height);
    }
}
