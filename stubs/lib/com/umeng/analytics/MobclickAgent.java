// Stand-in for the analytics service's client, which no registry here serves: it sends nothing
// and only logs what this app reports.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void openActivityDurationTrack(boolean enabled) {
        Log.d(TAG, "openActivityDurationTrack " + enabled);
    }

    /**
     * The real client fetches its online configuration here; this one only logs the call.
     */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig " + context);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId + " from " + context);
    }
}
