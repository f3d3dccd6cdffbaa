// Stand-in for the AdView SDK's AdViewLayout banner: a fixed-height view that only says "广告".
package com.kyview;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

public class AdViewLayout extends TextView {
    private static final int HEIGHT_DP = 50;

    public AdViewLayout(Activity activity, String key) {
        super(activity);
        setText("广告");
        setGravity(Gravity.CENTER);
        setHeight((int) (HEIGHT_DP * activity.getResources().getDisplayMetrics().density));
    }
}
