/*
 * Calls NotificationPushWrap's static jobs with engine-style JSON and checks their effects. It
 * looks at the account and tag set saved in the "tpush" preferences, the token logged after init,
 * and the activity launched when a local notification is tapped. Each test gets a fresh activity
 * registered with NativeManager. Main-looper idling lets posted work run before assertions.
 */
package com.jalsania.wrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalsania.bridge.NativeManager;
import com.jalsania.notification.core.BTNotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * NotificationPushWrap's jobs, called as the engine calls them. The push stand-in keeps account
 * and tags in its preferences ("tpush"), where these tests look.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgePushJobsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeManager.setActivity(activity);
        // BTNotificationManager is one shared instance; clearing its callback means a click only
        // reaches NotificationPushWrap after this test's own init, which
        // aClickBeforeInitOpensNothing relies on.
        BTNotificationManager.getInstance().setCallback(null);
    }

    private String pushAccount() {
        return activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("account", null);
    }

    private Set<String> pushTags() {
        // Defaults to an empty set when nothing is saved, so a set emptied by removals and one
        // never written look the same.
        return activity.getSharedPreferences("tpush", Context.MODE_PRIVATE).getStringSet("tags", new HashSet<String>());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRegistersAndTheTokenReachesTheCallbackThroughXGReceiver() {
        // Before any registration the token is the empty string, not null.
        assertEquals("", NotificationPushWrap.getToken("{}"));

        NotificationPushWrap.init(activity, false);
        idle();

        String token = NotificationPushWrap.getToken("{}");
        assertFalse(token.isEmpty());
        boolean reached = false;
        // The callback's arrival is read from log lines under the NotificationPushWrap tag that
        // begin with the token message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NotificationPushWrap")) {
            reached |= item.msg.startsWith("onReceivePushToken: token: " + token);
        }
        assertTrue(reached);
    }

    @Test
    public void getTokenKeepsTheTokenAcrossRegistrations() {
        NotificationPushWrap.init(activity, false);
        idle();
        String token = NotificationPushWrap.getToken("{}");

        // A second init keeps the earlier token, and getToken gives the same answer whatever JSON
        // it is passed.
        NotificationPushWrap.init(activity, false);
        idle();

        assertEquals(token, NotificationPushWrap.getToken("{\"any\":1}"));
    }

    @Test
    public void setAccountAndSetAliasBindTheAliasElseTheAccount() {
        NotificationPushWrap.setAccount("{\"account\":\"player-1\"}");
        assertEquals("player-1", pushAccount());

        // A non-empty alias is bound in place of the account; an empty alias falls back to the
        // account field.
        NotificationPushWrap.setAlias("{\"alias\":\"hero\",\"account\":\"player-1\"}");
        assertEquals("hero", pushAccount());

        NotificationPushWrap.setAlias("{\"alias\":\"\",\"account\":\"player-2\"}");
        assertEquals("player-2", pushAccount());

        // A non-string alias counts as missing; with no account either, an empty account is bound.
        NotificationPushWrap.setAccount("{\"alias\":5}");
        assertEquals("", pushAccount());
    }

    @Test
    public void setAndRemoveTags() {
        NotificationPushWrap.setTag("{\"tag\":\"vip\"}");
        // The list names tw twice and the saved set keeps one copy; operateName leaves the result
        // unchanged.
        NotificationPushWrap.setTags("{\"tags\":\"tw,level30,tw\",\"operateName\":\"login\"}");
        assertEquals(new HashSet<>(Arrays.asList("vip", "tw", "level30")), pushTags());

        NotificationPushWrap.removeTag("{\"tag\":\"tw\"}");
        // removeTag and removeTags together take out all three tags the two set calls added.
        NotificationPushWrap.removeTags("{\"tags\":\"vip,level30\",\"operateName\":\"logout\"}");
        assertTrue(pushTags().isEmpty());
    }

    @Test
    public void tagsAreSplitOnCommasWithoutTrimming() {
        NotificationPushWrap.setTags("{\"tags\":\"a, b\"}");

        // The space after the comma stays part of the second tag.
        assertEquals(new HashSet<>(Arrays.asList("a", " b")), pushTags());
    }

    @Test
    public void anEmptyOrNonStringTagDoesNothing() {
        NotificationPushWrap.setTag("{\"tag\":\"vip\"}");

        // An empty string, a number, a missing field and an empty list are all ignored, so only
        // the earlier vip tag remains.
        NotificationPushWrap.setTag("{\"tag\":\"\"}");
        NotificationPushWrap.setTags("{\"tags\":5}");
        NotificationPushWrap.removeTag("{}");
        NotificationPushWrap.removeTags("{\"tags\":\"\"}");

        assertEquals(new HashSet<>(Arrays.asList("vip")), pushTags());
    }

    /** Schedules a local notification, lets it go off and taps it. */
    private void clickALocalNotification() throws Exception {
        // Interval 0 so the alarm can be fired straight away, with the notificationId and texts
        // notifyInterval requires.
        NotificationLocalXingeWrap.notifyInterval("{\"interval\":0,\"notificationId\":1,\"contentTitle\":\"t\",\"contentText\":\"c\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the shown notification's content intent acts as the tap, and idling lets the
        // click handling run.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        idle();
    }

    @Test
    public void aNotificationClickReachesTheCallbackAndOpensTheApp() throws Exception {
        NotificationPushWrap.init(activity, false);

        clickALocalNotification();

        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The launch is recorded on the application rather than the activity and carries
        // FLAG_ACTIVITY_NEW_TASK, which Android needs for a start outside an activity.
        assertEquals("com.mover.twswy.example.GameActivity", launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aClickBeforeInitOpensNothing() throws Exception {
        // With the callback cleared in setUp and no init, the same click starts no activity.
        clickALocalNotification();

        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
