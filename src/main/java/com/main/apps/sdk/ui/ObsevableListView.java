/*
 * Reports the direction of scrolling to one OnScrollStateChanged listener by comparing the last
 * visible position seen by one onScroll call with the next. setListeners stores the listener and
 * installs the scroll listener that does the comparison. The f_time flag, which
 * resetCountObservableFix sets back to true, swallows the first forward change.
 */
package com.main.apps.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class ObsevableListView extends ListView{

    public ObsevableListView(Context context)
    {
        super(context);
    }

    public ObsevableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObsevableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ObsevableListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }

    private float height = -1;
    OnScrollStateChanged listeners;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Stays true until the first rise of the last visible position. That rise, from last_item's
     * initial 0 to the end of the first screen, is not reported as a downward scroll.
     */
    boolean f_time = true;
    public void resetCountObservableFix() {
        f_time = true;
    }

    public void setListeners(OnScrollStateChanged listener) {
        listeners = listener;
        this.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            int last_item;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int temp_last_item = last_item;
                // Example: last_item 9 and items 3 to 12 now visible gives 12, reported as down.
                // Items 1 to 8 visible gives 8, reported as up. An equal value reports nothing.
                if (temp_last_item < firstVisibleItem + visibleItemCount - 1) {
                    if (f_time == false) {
                        listeners.onScrolledDown();
                    }
                    f_time = false;
                } else if (temp_last_item > firstVisibleItem + visibleItemCount - 1) {
                    listeners.onScrolledUp();
                }
                last_item = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    public interface OnScrollStateChanged {

        public void onScrolledDown();

        public void onScrolledUp();
    }
}
