// Stand-in for the update service's client, which no registry here serves: it never goes to the
// network, always finds no update, and only logs the calls.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static boolean mUpdateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        mUpdateOnlyWifi = updateOnlyWifi;
        Log.d(TAG, "setUpdateOnlyWifi " + updateOnlyWifi);
    }

    public static void update(Context context) {
        // The WiFi flag is only logged here; the real client skips the check when the device is
        // off WiFi.
        Log.d(TAG, "update from " + context + " (only WiFi: " + mUpdateOnlyWifi + "): no update");
    }

    public static void forceUpdate(Context context) {
        Log.d(TAG, "forceUpdate from " + context + ": no update");
    }
}
