package com.main.apps.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageViewH extends ImageView {

    public ResizableImageViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getDrawable();

        if ((d != null)) {
            int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // The value is height times intrinsic width over intrinsic height. For a 200 high spec
            // and a 100x50 drawable, x is 400. A drawable with no intrinsic height (-1) or zero
            // height gives a negative or infinite value.
            float x = ((float) measuredHeight * (float) d.getIntrinsicWidth() / d.getIntrinsicHeight());
            // The value is rounded up, so 133.2 becomes 134.
            int width = (int) Math.ceil(x);
            setMeasuredDimension(width, measuredHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
