/*
 * Broadcast receiver for scheduled alarms. onReceive logs the action of every intent, and only for
 * the action com.smartmeasure.alarm reads the name, payload and id extras and passes them to
 * handleAlarm, which logs them.
 */
package com.synefen.smartmeasure.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLogger;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppLogger.info("BleAlarmReceiver", "Alarm Receiver - " + action);
        if ("com.smartmeasure.alarm".equals(action)) {
            String name = intent.getStringExtra("alarm_name");
            String optionalPayload = intent.getStringExtra("alarm_payload");
            // A missing alarm_id extra reads as 0.
            int alarmid = intent.getIntExtra("alarm_id", 0);
            AppLogger.info("BleAlarmReceiver", "Receiver.receive alarm_name :" + name);
            handleAlarm(alarmid, name, optionalPayload);
        }
    }

    private static boolean handleAlarm(int id, String name, String optionalPayload) {
        try {
            AppLogger.debug("BleAlarmReceiver", "Receiver alarm handler for alarm " + id + "," + name + "," + optionalPayload);
            // If the alarm_name extra was absent, name is null and this call throws, which the
            // catch below logs as an error.
            if (name.equals("tlm99s")) {
            }
            return true;
        } catch (Exception e) {
            AppLogger.error("BleAlarmReceiver", "Alarm Handler error " + e.toString(), e);
            return true;
        }
    }
}
