/*
 * Upper-cases only the first character of any non-empty text given to setText and leaves the rest
 * as it is. Drawing goes ahead unchanged.
 */
package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class FCapitalizedTextView extends TextView implements
        ViewTreeObserver.OnPreDrawListener {

    public FCapitalizedTextView(Context context) {
        super(context);
    }

    public FCapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FCapitalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Nothing to capitalize in empty text
        if (text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        // The first character is upper-cased with the default locale and the tail is appended, so
        // "hello World" shows as "Hello World". The result is a plain String, so any spans in the
        // text passed in are dropped.
        super.setText((text.subSequence(0,1)).toString().toUpperCase() + text.subSequence(1, text.length()), type);
    }

    @Override
    public boolean onPreDraw() {
        // setText already changed the case, so drawing goes ahead unchanged.
        return true;
    }
}
