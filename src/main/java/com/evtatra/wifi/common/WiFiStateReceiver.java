/*
 * Broadcast receiver that passes each received intent to every listener in a static set. Because
 * the set is static, listeners registered through the static add and remove methods are shared by
 * all receiver instances. The set is created on the first add. A listener added twice is stored
 * once, and the order of calls follows HashSet order, which is unspecified.
 */
package com.evtatra.wifi.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WiFiStateReceiver extends BroadcastReceiver {
    public static final String TAG = "WiFiStateReceiver";

    public static interface onStateChangeListener {
        public abstract void handleChange(Intent intent);
    }

    // saved state
    private static int sState = Integer.MAX_VALUE;

    private static Set<onStateChangeListener> sListener;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Before any listener is added the set is null and broadcasts are dropped. A listener must
        // not add or remove listeners from inside handleChange, because the set is iterated
        // directly while that happens.
        if (sListener != null) {
            Iterator<onStateChangeListener> iter = sListener.iterator();
            while (iter.hasNext()) {
                iter.next().handleChange(intent);
            }
        }
    }

    public static void addStateChangeListener(onStateChangeListener listener) {
        if (sListener == null) {
            sListener = new HashSet<onStateChangeListener>();
        }
        sListener.add(listener);
    }

    public static void removeStateChangeListener(onStateChangeListener listener) {
        if (sListener != null) {
            sListener.remove(listener);
        }
    }
}
