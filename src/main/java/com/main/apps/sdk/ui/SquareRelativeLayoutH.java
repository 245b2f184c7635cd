package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayoutH extends RelativeLayout {

    public SquareRelativeLayoutH(Context context) {
        super(context);
    }

    public SquareRelativeLayoutH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayoutH(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //Measured Height is height, but square

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original specs before the size is squared. They are
        // not remeasured to the new size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();

        //Set a square layout, where width and height is the same.
        setMeasuredDimension(height, height);
    }
}
