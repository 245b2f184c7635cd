package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Every text passed to setText is shown upper-cased, including text set from XML at inflation.
 */
public class CapitalizedTextView extends TextView implements
        ViewTreeObserver.OnPreDrawListener {

    public CapitalizedTextView(Context context) {
        super(context);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // A null text is passed on as is, which clears the view; upper-casing uses the default
        // locale.
        super.setText(text == null ? null : (text.toString()).toUpperCase(), type);
    }

    @Override
    public boolean onPreDraw() {
        // setText already changed the case, so drawing goes ahead unchanged.
        return true;
    }
}
