/*
 * Checks under Robolectric that a broadcast to LogoutReceiver ends the session and closes the app.
 * The login flag becomes false, "sessionTimedOut" is stored as true in the default preferences,
 * and a running MainActivity finishes. The next alarm is an RTC_WAKEUP that fires LogoutReceiver
 * again at the coming midnight.
 */
package com.selderel.y3distribution_ng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selderel.y3distribution_ng.utils.AppConstant;
import com.selderel.y3distribution_ng.utils.Y3Distributor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LogoutReceiverTest {
    @Test
    public void logoutEndsSessionClosesAppAndSchedulesTomorrowAtMidnight() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that Y3Distributor's context is the very application object Robolectric created.
        assertSame(app, Y3Distributor.getContext());
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        AppConstant.isLogin = true;

        // The intent names the class explicitly, so only LogoutReceiver receives it.
        app.sendBroadcast(new Intent(app, LogoutReceiver.class));
        // Idling the main looper delivers the broadcast, along with anything it sends on to
        // MainActivity's close receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppConstant.isLogin);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sessionTimedOut", false));
        assertTrue(activity.isFinishing());
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(LogoutReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The expected trigger is tomorrow's date at 00:00:00 local time: a run at 15:30 on the
        // 10th gives 00:00:00 on the 11th. Milliseconds are not zeroed, so the 1000 ms tolerance
        // below absorbs them.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
    }
}
