/*
 * Drives NotificationLocalXingeWrap's static jobs with the JSON strings the engine passes, then
 * reads back what they handed to Android. Each test builds a fresh activity, registers it with
 * NativeManager and inspects the Robolectric alarm manager's scheduled alarms. Their pending
 * intents carry the notification fields as extras. Firing an alarm and idling the main looper
 * turns a scheduled notification into a shown one, which the notification manager shadow then
 * lists. Expected dates come from today's calendar in the default locale, formatted the same way.
 */
package com.jalsania.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.jalsania.bridge.NativeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * NotificationLocalXingeWrap's jobs, called as the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeLocalNotificationJobsTest {
    /**
     * JSON fields a schedule call needs besides its timing; each test adds its own timing fields
     * and wraps the result in braces. Leaving them out makes notifyInterval throw a
     * NullPointerException, as the last test shows.
     */
    private static final String TEXTS = "\"notificationId\":7,\"contentTitle\":\"Arena\",\"contentText\":\"Opens now\"";

    private Activity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any job runs so the jobs find this test's activity, whose class name then
        // shows up in the scheduled extras.
        NativeManager.setActivity(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the extras of each scheduled alarm's pending intent, in the order the shadow lists the
     * alarms; the tests read date, hour, min, title, content and activity from these bundles.
     */
    private List<Bundle> scheduled() {
        List<Bundle> list = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            list.add(shadowOf(alarm.operation).getSavedIntent().getExtras());
        }
        return list;
    }

    /**
     * Formats today plus the given number of days as yyyyMMdd. For example, day(1) on the last day
     * of a month gives the first of the next month, because Calendar.add carries the overflow
     * over.
     */
    private static String day(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(cal.getTime());
    }

    @Test
    public void notifyAtTimeLaterTodayCarriesDateTimeTextsAndActivity() {
        // Unless the test runs in the last minute of the day, 23:59 is still ahead, so the date
        // stays today; hour and minute come back as strings.
        NotificationLocalXingeWrap.notifyAtTime("{\"hour\":23,\"minute\":59," + TEXTS + "}");

        Bundle message = scheduled().get(0);
        assertEquals(day(0), message.getString("date"));
        assertEquals("23", message.getString("hour"));
        assertEquals("59", message.getString("min"));
        assertEquals("Arena", message.getString("title"));
        assertEquals("Opens now", message.getString("content"));
        assertEquals("android.app.Activity", message.getString("activity"));
    }

    @Test
    public void notifyAtTimeOfAPassedMinuteGoesToTomorrow() {
        // Midnight of today has already begun, so the date moves to tomorrow and hour 0 comes back
        // zero-padded as "00".
        NotificationLocalXingeWrap.notifyAtTime("{\"hour\":0,\"minute\":0," + TEXTS + "}");

        Bundle message = scheduled().get(0);
        assertEquals(day(1), message.getString("date"));
        assertEquals("00", message.getString("hour"));
    }

    @Test
    public void notifyIntervalTakesIntervalOrIntervalStrFirst() {
        long start = System.currentTimeMillis();
        NotificationLocalXingeWrap.notifyInterval("{\"interval\":600000," + TEXTS + "}");
        // Both fields are given and the second alarm lands near start plus 3000000000 ms, so
        // intervalStr wins over interval. That value is above the int maximum of 2147483647.
        NotificationLocalXingeWrap.notifyInterval("{\"intervalStr\":\"3000000000\",\"interval\":600000," + TEXTS + "}");

        List<ShadowAlarmManager.ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(2, list.size());
        // Seconds are dropped, so each alarm lies within the minute before start + interval.
        assertTrue(Math.abs(list.get(0).triggerAtTime - (start + 600000L)) < 61000);
        assertTrue(Math.abs(list.get(1).triggerAtTime - (start + 3000000000L)) < 61000);
    }

    @Test
    public void notifyIntervalBatchSchedulesEachModelWithDefaultsForMissingFields() throws Exception {
        // The second model is empty, yet the test expects it to be scheduled with an empty title
        // rather than throwing as notifyInterval does without texts.
        NotificationLocalXingeWrap.notifyIntervalBatch("{\"models\":[{\"interval\":60000," + TEXTS + "},{}]}");

        // The alarms may appear after notifyIntervalBatch returns, so the test polls for up to
        // five seconds until both exist.
        long end = System.currentTimeMillis() + 5000;
        while (alarms.getScheduledAlarms().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        List<String> titles = new ArrayList<>();
        for (Bundle message : scheduled()) {
            titles.add(message.getString("title"));
        }
        assertEquals(2, titles.size());
        // Titles are checked by membership, so the order in which the two alarms were scheduled
        // does not matter.
        assertTrue(titles.contains("Arena"));
        assertTrue(titles.contains(""));
    }

    @Test
    public void notifyWeeklyOfAPassedTimeGoesToNextWeek() {
        // Calendar's day number for today is passed as dayOfWeek; midnight of today has begun, so
        // the alarm lands seven days later.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        NotificationLocalXingeWrap.notifyWeekly("{\"dayOfWeek\":" + today + ",\"hour\":0,\"minute\":0," + TEXTS + "}");

        assertEquals(day(7), scheduled().get(0).getString("date"));
    }

    @Test
    public void clearNotificationsDropsScheduledOnesAndKeepsShownOnes() {
        // An interval of 0 gives an alarm that is fired at once to produce a shown notification;
        // the second, ten minutes out, stays scheduled.
        NotificationLocalXingeWrap.notifyInterval("{\"interval\":0," + TEXTS + "}");
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        NotificationLocalXingeWrap.notifyInterval("{\"interval\":600000," + TEXTS + "}");
        // Idling the main looper lets the fired alarm's work post the notification before the
        // clear runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects pending alarms to be cancelled while the notification already in the
        // bar stays.
        NotificationLocalXingeWrap.clearNotifications("{}");

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Arena", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void clearNotificationBarRemovesShownNotifications() {
        NotificationLocalXingeWrap.notifyInterval("{\"interval\":0," + TEXTS + "}");
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationLocalXingeWrap.clearNotificationBar("{}");

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void isNotificationEnabledFollowsTheUsersSetting() {
        // Robolectric's notification manager reports notifications as enabled until the test turns
        // them off, so the first call sees true.
        assertTrue(NotificationLocalXingeWrap.isNotificationEnabled("{}"));
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        assertFalse(NotificationLocalXingeWrap.isNotificationEnabled("{}"));
    }

    @Test
    public void goToNotificationSettingOpensThisAppsSettings() {
        NotificationLocalXingeWrap.goToNotificationSetting("{}");

        // Started from the activity NativeManager holds, so this activity's shadow records the
        // settings intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aMissingOrWrongTypedFieldThrowsAndSchedulesNothing() {
        // A missing hour throws a NullPointerException, a string dayOfWeek a ClassCastException,
        // and missing texts a NullPointerException; each throws before any alarm is set.
        assertThrows(NullPointerException.class,
                () -> NotificationLocalXingeWrap.notifyAtTime("{\"minute\":0," + TEXTS + "}"));
        assertThrows(ClassCastException.class,
                () -> NotificationLocalXingeWrap.notifyWeekly("{\"dayOfWeek\":\"1\",\"hour\":0,\"minute\":0," + TEXTS + "}"));
        assertThrows(NullPointerException.class,
                () -> NotificationLocalXingeWrap.notifyInterval("{\"interval\":60000}"));
        // A models value that is not an array does not throw here; the test only expects nothing
        // to be scheduled.
        NotificationLocalXingeWrap.notifyIntervalBatch("{\"models\":\"none\"}");

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
