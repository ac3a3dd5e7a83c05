/*
 * Keeps app-wide settings in one lazily built instance: a font loaded from assets, a cookie saved
 * through SPDao, auth and speed-test flags held only in memory, and an offset from the local clock
 * to a remote "PC" clock. The first call to instance() runs loadConfig, so the font and the stored
 * cookie are read once, and later calls reuse that object. setPCTime records the offset that
 * getPCTime then adds to any local time.
 */
package com.evtatra.wifi.model;

import android.graphics.Typeface;

import com.evtatra.wifi.common.Constant;
import com.evtatra.wifi.common.WiFiApp;
import com.evtatra.wifi.db.SPDao;
import com.evtatra.wifi.util.StrHelper;

public class AppConfig {

    private static AppConfig sAppConfig = null;
    private Typeface mFontFace;
    private boolean mAuth = false;
    private String mCookie;
    private boolean mIsTestSpeed = false;
    private long mPCTimeDelta = 0;

    private AppConfig() {
        loadConfig();
    }

    public static AppConfig instance() {
        if (sAppConfig == null) {
            sAppConfig = new AppConfig();
        }
        return sAppConfig;
    }

    /**
     * Runs only from the constructor; an empty string is the cookie until one has been stored.
     */
    private void loadConfig() {
        mFontFace = Typeface.createFromAsset(WiFiApp.getCtx().getAssets(), "fonts/font.ttf");
        mCookie = SPDao.getInstance().getValue(Constant.CONFIG_COOKIE_KEY, "");
    }

    /**
     * Example: setPCTime(1500) while the local clock reads 1000 stores a delta of 500, so
     * getPCTime(2000) returns 2500.
     */
    public long getPCTime(long locationTime) {
        return locationTime + mPCTimeDelta;
    }

    public void setPCTime(long pcTime) {
        mPCTimeDelta = pcTime - System.currentTimeMillis();
    }


    public Typeface getTypeface() {
        return mFontFace;
    }

    public boolean getAuth() {
        return mAuth;
    }

    public void setAuth(boolean isAuth) {
        mAuth = isAuth;
    }


    /**
     * Cookies that StrHelper.valid rejects change nothing, so the previous cookie stays both in
     * storage and in memory.
     */
    public void setCookie(String cookie) {
        if (StrHelper.valid(cookie)) {
            SPDao.getInstance().putValue(Constant.CONFIG_COOKIE_KEY, cookie);
            mCookie = cookie;
        }
    }

    public String getCookie() {
        return mCookie;
    }

    public void setTestSpeed(boolean testSpeed) {
        mIsTestSpeed = testSpeed;
    }

    public boolean isTestSpeeding() {
        return mIsTestSpeed;
    }

}
