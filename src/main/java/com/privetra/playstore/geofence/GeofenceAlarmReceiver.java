package com.privetra.playstore.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.privetra.playstore.utility.Logcat;

/**
 * Receives the alarm set by setAlarm and hands its intent, with the "objectId" extra, on to
 * GeofenceCreateNotificationService while holding a wake lock.
 */
public class GeofenceAlarmReceiver extends WakefulBroadcastReceiver  {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The incoming intent is reused with only its component replaced, so the "objectId" extra
        // reaches the service.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GeofenceCreateNotificationService.class.getName());

        Logcat.e("received");
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }

    public void setAlarm(Context context, String requestId) {

        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent upIntent = new Intent(context, GeofenceAlarmReceiver.class);
        upIntent.putExtra("objectId",requestId);
        // Extras are not part of PendingIntent matching, so every call builds the same match;
        // FLAG_UPDATE_CURRENT puts this call's objectId into an existing one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, upIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Logcat.e("setAlarm");

        //this is when the alarm intent goes off
        //currently it is 5 minutes from now
        alarmMgr.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60*1000*5, alarmIntent);
    }

    public void cancelAlarm(Context context) {

        // alarmMgr is set only by setAlarm, so this cancels only an alarm set through this same
        // instance.
        if (alarmMgr!= null){
            alarmMgr.cancel(alarmIntent);
        }
    }
}
