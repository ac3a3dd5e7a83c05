/*
 * Wraps the private preferences file named by SP_NAME in a singleton created on first use, and
 * stores only strings. The first getInstance call needs WiFiApp.onCreate to have run, because the
 * constructor reads the static application context.
 */
package com.evtatra.wifi.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtatra.wifi.common.WiFiApp;

/**
 * Key-value settings kept in the app's SharedPreferences.
 */
public class SPDao {
    public static final String TAG = "SPDao";
    private static final String SP_NAME = "config";

    private static SPDao sSPDao = null;
    private SharedPreferences mSp;

    private SPDao() {
        mSp = WiFiApp.getCtx().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPDao getInstance() {
        if (sSPDao == null) {
            sSPDao = new SPDao();
        }
        return sSPDao;
    }

    public String getValue(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putValue(String key, String value) {
        // commit writes synchronously, so once putValue returns the value is stored and a later
        // getValue sees it.
        mSp.edit().putString(key, value).commit();
    }
}
