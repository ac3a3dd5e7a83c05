/*
 * Schedules and cancels a one-shot alarm that starts VibratorService.
 */
package com.evtatra.wifi.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evtatra.wifi.common.VibratorService;

public class VibratorHelper {
	public static final String TAG="VibratorHelper";
    
	/**
	 * Fires pendingMillis from now: 5000 fires about 5 s later. RTC_WAKEUP wakes the device.
	 */
	public static void setVibrator(Context context,long pendingMillis){
        Intent it=new Intent(context,VibratorService.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and a matching intent make this the same PendingIntent that
        // cancelVibrator rebuilds, so setting the alarm again replaces any earlier one for it.
        PendingIntent pIt=PendingIntent.getService(context, 0, it, 0);
        long waitTime = System.currentTimeMillis()+pendingMillis;
        am.set(AlarmManager.RTC_WAKEUP,waitTime,pIt);
	}
	
	public static void cancelVibrator(Context context){
        Intent it=new Intent(context,VibratorService.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Built exactly as in setVibrator so the PendingIntents match and cancel removes that
        // alarm; if no alarm is set, nothing happens.
        PendingIntent pIt=PendingIntent.getService(context, 0, it, 0);
        am.cancel(pIt);
	}

}
