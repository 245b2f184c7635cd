/*
 * Turns each image Picasso loads into a circular bitmap, recycling the input only when a new
 * bitmap has replaced it.
 */
package com.main.apps.aiapp.ui;

import android.graphics.Bitmap;

import com.main.apps.sdk.helpers.AppUtils;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that clips the image to a centred circle.
 */
public class PicassoCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = AppUtils.getBitmapClippedCircle(source);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this in cache keys; keep it unique.
        return "circle";
    }
}
