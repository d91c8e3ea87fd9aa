/*
 * Stand-in for the old Google AdMob banner view (com.google.ads), which no registry serves. It
 * shows no ad: a plain grey strip of banner height, and loadAd and stopLoading only log.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd");
    }

    public void stopLoading() {
        Log.i("AdView", "stopLoading");
    }
}
