// Stand-in for the Umeng feedback SDK's UMFeedbackService: no server, opens FeedbackActivity.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

public class UMFeedbackService {
    static FeedBackListener sListener;
    static Map<String, String> sContactMap;

    public static void setFeedBackListener(FeedBackListener listener) {
        sListener = listener;
    }

    public static void setGoBackButtonVisible() {
    }

    public static void setContactMap(Map<String, String> contactMap) {
        sContactMap = contactMap;
    }

    public static void openUmengFeedbackSDK(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
