/*
 * Logs the user out when an alarm broadcast arrives, then arms the next one. onReceive clears the
 * in-memory login flag, saves a timed-out marker in default shared preferences and broadcasts
 * "close_app_action". It then calls scheduleNextLogout, which sets an exact wake-up alarm for the
 * next day that targets this same receiver, so each logout arms the following one.
 */
package com.selderel.y3distribution_ng;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.selderel.y3distribution_ng.utils.AppConstant;

import java.util.Calendar;

public class LogoutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MTK", "LogoutReceiver running....");
        // Log out user
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        AppConstant.isLogin = false;
        // The flag is written with apply, so it goes to disk in the background while the in-memory
        // flag is already false.
        editor.putBoolean("sessionTimedOut", true); // Store the logout state
        editor.apply();
        context.sendBroadcast(new Intent("close_app_action"));
        // Schedule the next logout for tomorrow at the configured time
        scheduleNextLogout(context);
    }

    private void scheduleNextLogout(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, LogoutReceiver.class);
        // FLAG_IMMUTABLE keeps the explicit target from being changed after the intent is handed
        // to the alarm service.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, AppManager.generateUniqueRequestCode(), intent, PendingIntent.FLAG_IMMUTABLE);

        // Logout time of day, taken from resources
        int hour = Integer.parseInt(context.getString(R.string.session_alarm_HOUR_OF_DAY));
        // parseInt throws NumberFormatException if a resource string is not a plain integer, and
        // then no next alarm is set.
        int minute = Integer.parseInt(context.getString(R.string.session_alarm_MINUTE));
        int second = Integer.parseInt(context.getString(R.string.session_alarm_SECOND));

        // Set the calendar to the next day at the configured time
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(System.currentTimeMillis());
        midnight.add(Calendar.DAY_OF_YEAR, 1); // Move to the next day
        // Moving a day ahead first and then setting the time gives tomorrow at the configured
        // time: at 14:30 on the 5th with 0:0:0 configured, the alarm is 00:00:00 on the 6th.
        midnight.set(Calendar.HOUR_OF_DAY, hour);
        midnight.set(Calendar.MINUTE, minute);
        midnight.set(Calendar.SECOND, second);

        // Schedule the alarm
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), pendingIntent);

        System.out.println("Alarm rescheduled for: " + midnight.getTime());
    }
}
