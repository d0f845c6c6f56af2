/*
 * Launches Landing under Robolectric and checks three effects: the visit time stored in the
 * serviceprefs file, a daily RTC_WAKEUP alarm aimed at NotificationService, and a later start of
 * ListPosts.
 */
package com.soltarix.ratopatireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    @Test
    public void launchStoresVisitSetsDailyAlarmAndOpensListAfterHalfASecond() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(Landing.class).setup();
        // The stored time has to fall between the clock reading taken before the launch and now,
        // so Landing writes it during setup.
        long visited = app.getSharedPreferences("serviceprefs", 0).getLong("lastvisited", 0);
        assertTrue(visited >= before && visited <= System.currentTimeMillis());

        LocalDateTime now = LocalDateTime.now();
        // At 9:00 or later the alarm is expected at 9:00 on the next day, and before 9:00 at 9:00
        // on the same day. For example, a run at 10:15 expects 9:00 tomorrow and a run at 08:59
        // expects 9:00 today, both in the system time zone.
        LocalDate day = now.getHour() >= 9 ? now.toLocalDate().plusDays(1) : now.toLocalDate();
        long nine = day.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(nine, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());

        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // The one-element array lets the lambda hand the caught intent back out, because a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        Waits.until(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);
        assertTrue(System.currentTimeMillis() - before >= 500);
        assertEquals(ListPosts.class.getName(), started[0].getComponent().getClassName());
    }
}
