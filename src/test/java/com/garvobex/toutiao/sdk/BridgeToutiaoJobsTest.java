/*
 * Checks that BtToutiaoSDKManager's calls, made as a game's activity makes them, each leave
 * exactly one "event {params}" line under the AppLog tag, in call order. The tracked helper
 * collects those lines so that each test can compare the count, order and JSON content. The
 * manager is a process-wide instance fetched again before each test.
 */
package com.garvobex.toutiao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * BtToutiaoSDKManager's calls, as a game's activity makes them, reach the tracking stand-in,
 * which records each as a log line "event {params}" under the tag AppLog.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeToutiaoJobsTest {
    private Activity activity;
    /**
     * Fetched again in each setUp, but as the same shared instance.
     */
    private BtToutiaoSDKManager toutiao;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        toutiao = BtToutiaoSDKManager.getInstance();
    }

    /**
     * Collects every AppLog message in the order it was logged.
     */
    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void isDebugReadsTheManifestFlagAndWarns() {
        // The debug flag is read from the manifest, and the warning toast is posted to the main
        // looper, so the looper must idle before the toast can be read.
        assertTrue(toutiao.isDebug(activity));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("百田头条SDK为调试环境，禁止正式上线", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Eight calls give eight lines. onResume logs a launch line, and onPause logs a terminate line
     * that carries the user id set earlier.
     */
    @Test
    public void everyCallReachesTheTrackingStandIn() throws Exception {
        toutiao.init(activity, "twswy", "example", 1001);
        toutiao.onResume(activity);
        toutiao.setUserUniqueID("player-1");
        toutiao.setRegister("efun");
        toutiao.setPurchase("gem", "60 gems", "gem60", 1, "google", "TWD", true, 30);
        toutiao.setUpdateLevel(30);
        toutiao.setEvent("tutorial_done", new JSONObject("{\"step\":3}"));
        toutiao.onPause(activity);

        List<String> events = tracked();
        assertEquals(8, events.size());
        assertEquals("init {\"app_name\":\"twswy\",\"channel\":\"example\",\"aid\":1001}", events.get(0));
        assertTrue(events.get(1).startsWith("launch "));
        assertEquals("user_unique_id {\"user_unique_id\":\"player-1\"}", events.get(2));
        assertEquals("register {\"method\":\"efun\",\"is_success\":true}", events.get(3));
        assertTrue(events.get(4).startsWith("purchase ") && events.get(4).contains("\"currency_amount\":30"));
        assertEquals("update_level {\"level\":30}", events.get(5));
        assertEquals("tutorial_done {\"step\":3}", events.get(6));
        assertTrue(events.get(7).startsWith("terminate ") && events.get(7).contains("\"user_unique_id\":\"player-1\""));
    }

    /**
     * An amount of 0 or -5 logs nothing, whichever success flag is passed.
     */
    @Test
    public void aPurchaseOfNoAmountIsNotSent() {
        toutiao.setPurchase("gem", "60 gems", "gem60", 1, "google", "TWD", true, 0);
        toutiao.setPurchase("gem", "60 gems", "gem60", 1, "google", "TWD", false, -5);

        assertTrue(tracked().isEmpty());
    }
}
