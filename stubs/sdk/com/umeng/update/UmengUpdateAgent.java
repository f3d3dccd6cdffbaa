// Stand-in for the Umeng update SDK's UmengUpdateAgent: the check always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private static boolean sUpdateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        sUpdateOnlyWifi = updateOnlyWifi;
    }

    public static void update(Context context) {
        Log.d(TAG, "no update (only wifi: " + sUpdateOnlyWifi + ")");
    }
}
