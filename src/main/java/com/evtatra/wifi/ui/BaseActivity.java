/*
 * Subclasses inherit FragmentActivity's support fragment manager; this class adds no behaviour of
 * its own.
 */
package com.evtatra.wifi.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities, giving them the support fragment manager.
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
}
