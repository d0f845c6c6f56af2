/*
 * Splash screen that records the current time as lastvisited in the serviceprefs preferences,
 * schedules NotificationService to run daily at 9:00 local time, then after about half a second
 * opens ListPosts and finishes itself.
 */
package com.soltarix.ratopatireader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Landing extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        changeLastVisitedTime();
        setAlarmtoStartService();
        // Sleeping on a background thread keeps the splash layout visible without blocking the
        // main thread.
        new Thread(){
            @Override
            public void run() {
                try
                {
                    sleep(500);
                    Intent i = new Intent(getBaseContext(), ListPosts.class);
                    startActivity(i);
                    finish();
                }
                catch (Exception e) {
                }
            }
        }.start();

    }
    /**
     * commit writes to storage before returning.
     */
    private void changeLastVisitedTime() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences("serviceprefs", MODE_PRIVATE);
        SharedPreferences.Editor editor=pref.edit();
        editor.putLong("lastvisited", System.currentTimeMillis());
        editor.commit();
    }
    private void setAlarmtoStartService(){
        Calendar cal=new GregorianCalendar();
        // From 9:00 onwards today's slot has passed, so the first run moves to the next day: at
        // 8:59 it fires today at 9:00, at 9:00 or 14:30 tomorrow at 9:00.
        if(cal.get(Calendar.HOUR_OF_DAY)>=9)
            cal.add(Calendar.DAY_OF_YEAR,1);
        cal.set(Calendar.HOUR_OF_DAY,9);
        cal.set(Calendar.MINUTE,00);
        cal.set(Calendar.SECOND,00);
        cal.set(Calendar.MILLISECOND,00);

        Log.d("Landing","Alarm set for "+cal.getTime());

        // The alarm fires a PendingIntent that starts this service; FLAG_CANCEL_CURRENT cancels
        // any existing matching pending intent before the new one is made.
        Intent intent=new Intent(this,NotificationService.class);
        /*Service will be started upon wakeup*/
        PendingIntent pintent= PendingIntent.getService(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm=(AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
        // INTERVAL_DAY after the first trigger.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pintent);
    }
}
