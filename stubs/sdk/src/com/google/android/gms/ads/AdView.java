// Stand-in for Play services ads' AdView: a plain View of its ad size that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize size = AdSize.BANNER;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) { this.size = size; }

    public void setAdUnitId(String id) {}

    /**
     * Loads nothing, unlike the real AdView, which requests and shows an ad.
     */
    public void loadAd(AdRequest request) {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * d), widthMeasureSpec), resolveSize((int) (size.height * d), heightMeasureSpec));
    }
}
