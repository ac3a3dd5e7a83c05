/*
 * Stores the application context in a static field when the process starts, so code that has no
 * Context of its own can reach it. getCtx returns null until onCreate has run.
 */
package com.evtatra.wifi.common;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

/**
 * Holds the application context for the classes that read it statically.
 */
public class WiFiApp extends Application {
    public static final String TAG = "WiFiApp";

    private static Context sCtx;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // activity in memory.
        sCtx = getApplicationContext();
    }

    public static Context getCtx() {
        return sCtx;
    }

    /**
     * True when the display is lower than the given number of pixels.
     */
    public static boolean isLessDisplayHeight(int height) {
        // Needs onCreate to have run, since sCtx is used without a null check. For example, a
        // height of 800 on a display 720 pixels high returns true.
        WindowManager wm = (WindowManager) sCtx.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight() < height;
    }
}
