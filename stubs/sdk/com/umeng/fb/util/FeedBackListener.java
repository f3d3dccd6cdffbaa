// Stand-in for the Umeng feedback SDK's FeedBackListener: hooks into the feedback screen.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
    /** Called when the user sends the feedback, before the screen closes. */
    void onSubmitFB(Activity activity);

    /** Called when the feedback screen opens, with the contact map last stored (or null). */
    void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
