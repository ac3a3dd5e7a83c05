/*
 * Started, unbound service that vibrates once with a fixed pattern each time it is started, then
 * asks to stop.
 */
package com.evtatra.wifi.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

public class VibratorService extends Service {
    public static final String TAG = "VibratorService";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // Timings in ms: wait 100, vibrate 400, wait 100, vibrate 400. A repeat index of -1 plays
        // the pattern once.
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, -1);
        // Stopping with startId stops the service only if no later start request has arrived.
        stopSelf(startId);

        return super.onStartCommand(intent, flags, startId);
    }
}
