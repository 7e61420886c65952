/*
 * Calls each bridge job of the one-SDK layer in the order an engine would, then checks what it
 * sends back or returns. Init, login, logout, exit and destroy are checked through the messages,
 * through checkSdkInit and through whether the activity is finishing. The queries return values
 * read from the manifest and the Robolectric device, and the tracking calls are checked on
 * AnalyticsBackend's pending and sent lists.
 */
package com.garvobex.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalsania.wrap.OneSDKWrap;
import com.mover.twswy.standin.AnalyticsBackend;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.ui.PageContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The bridge jobs of the one-SDK layer, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class OneSdkWrapJobsTest extends OneSdkTestBase {

    /**
     * Init has three forms. Hiding the splash answers 0 with no dialog, an empty request shows a
     * splash that is gone after three seconds of looper time, and init with the activity answers 0
     * and also shows the splash.
     */
    @Test
    public void initInEachFormAnswersAndShowsTheSplashUnlessHidden() throws Exception {
        OneSDKWrap.init("{\"isHideSplash\":true}");
        assertEquals(0, message("key_sdk_init").getInt("statusCode"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, OneSDKWrap.checkSdkInit("{}"));

        OneSDKWrap.init("{}");
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(splash.isShowing());

        messages.clear();
        OneSDKWrap.init(activity);
        assertEquals(0, message("key_sdk_init").getInt("statusCode"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Login only opens the page. The session arrives after login() finishes it with sessionId
     * sign7, platformId 1 and a desc value that is a JSON string holding userId and timestamp as
     * strings.
     */
    @Test
    public void loginOpensTheLoginPageAndSendsTheSession() throws Exception {
        init();
        OneSDKWrap.login("{}");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageContainer.class.getName(), page.getComponent().getClassName());

        login();
        JSONObject m = message("key_sdk_login");
        assertEquals(0, m.getInt("statusCode"));
        assertEquals("sign7", m.getString("sessionId"));
        assertEquals(1, m.getInt("platformId"));
        JSONObject desc = new JSONObject(m.getString("desc"));
        assertEquals("7", desc.getString("userId"));
        assertEquals("1234", desc.getString("timestamp"));
        assertEquals("7", OneSDKWrap.getCurrentUserId("{}"));
        assertEquals(0, OneSDKWrap.getUserType("{}"));

        // A cancel answers -26 and carries no sessionId.
        EfunTwuiEntrance.loginCancel(activity);
        assertEquals(-26, message("key_sdk_login").getInt("statusCode"));
        assertFalse(message("key_sdk_login").has("sessionId"));
    }

    /**
     * Logout answers asynchronously with 0, and afterwards no current user id is returned.
     */
    @Test
    public void logoutSendsLogoutAndForgetsTheUser() throws Exception {
        init();
        login();
        OneSDKWrap.logout("{}");
        assertEquals(0, await("key_sdk_logout").getInt("statusCode"));
        assertNull(OneSDKWrap.getCurrentUserId("{}"));
    }

    /**
     * Confirming the exit finishes the activity and leaves checkSdkInit at 0, while no exit
     * message is sent to the engine.
     */
    @Test
    public void exitConfirmedFinishesTheGameAfterDestroy() throws Exception {
        init();
        OneSDKWrap.exit("{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, OneSDKWrap.checkSdkInit("{}"));
        assertNull(message("key_sdk_exit"));
    }

    /**
     * Destroy only resets the init state; it does not finish the activity.
     */
    @Test
    public void destroyLeavesTheSdkUninitialised() throws Exception {
        init();
        OneSDKWrap.destroy("{}");
        assertEquals(0, OneSDKWrap.checkSdkInit("{}"));
        assertFalse(activity.isFinishing());
    }

    /**
     * Messages are cleared between the two pays so that the second await cannot return the first
     * answer. Route 0 without role fields and route 2 with them both answer -36.
     */
    @Test
    public void payIsAnsweredUnpaidOnEveryRoute() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.pay(pay(0, false));
        assertEquals(-36, await("key_sdk_pay").getInt("statusCode"));
        messages.clear();
        OneSDKWrap.pay(pay(2, true));
        assertEquals(-36, await("key_sdk_pay").getInt("statusCode"));
    }

    /**
     * The upgrade raises the level to 13, so the last event carrying 13 shows that the call reads
     * this request's JSON.
     */
    @Test
    public void roleCallsReachTheChannelAndAnalytics() throws Exception {
        init();
        login();
        int before = AnalyticsBackend.pending().size();
        OneSDKWrap.createRole(ROLE);
        OneSDKWrap.enterGame(ROLE);
        OneSDKWrap.upgradeRole(ROLE.replace("\"roleLevel\":12", "\"roleLevel\":13"));
        List<JSONObject> events = AnalyticsBackend.pending();
        assertEquals(before + 3, events.size());
        assertEquals("upgradeRole", events.get(events.size() - 1).optString("event"));
        assertEquals(13, events.get(events.size() - 1).optJSONObject("properties").optInt("roleLevel"));
    }

    /**
     * The game id comes back as the string "1001" from getGameId but as the number 1001 inside
     * getDevJson.
     */
    @Test
    public void queriesAnswerFromManifestAndDevice() throws Exception {
        init();
        assertTrue(OneSDKWrap.isShowUserCenterButton("{}"));
        assertEquals(1, OneSDKWrap.getPlatformId("{}"));
        assertEquals("1001", OneSDKWrap.getGameId("{}"));
        assertEquals(1, OneSDKWrap.getRunningType("{}"));
        assertFalse(OneSDKWrap.isAutomatorEnabled("{}"));
        assertEquals("MOBILE", OneSDKWrap.getNetworkInfo("{}"));
        JSONObject dev = new JSONObject(OneSDKWrap.getDevJson("{}"));
        assertEquals(1001, dev.getInt("gameId"));
        assertEquals("v1.0", dev.getString("sdkVersion"));
        assertEquals(activity.getPackageName(), dev.getString("packageName"));
        JSONObject device = new JSONObject(OneSDKWrap.getDeviceProperties("{}"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, device.getInt("screenWidth"));
        assertEquals(OneSDKWrap.getNetworkInfo("{}"), device.getString("network"));
    }

    /**
     * The properties value is a JSON string. With isFlush false the event stays pending, while
     * isFlush true empties the pending list, and the flushed event is the last one sent. An empty
     * properties string is accepted.
     */
    @Test
    public void sensorsTrackRecordsAndFlushes() throws Exception {
        OneSDKWrap.sensorsTrack("{\"eventId\":\"shop\",\"properties\":\"{\\\"item\\\":\\\"gem\\\"}\",\"isFlush\":false}");
        List<JSONObject> pending = AnalyticsBackend.pending();
        assertEquals("gem", pending.get(pending.size() - 1).optJSONObject("properties").optString("item"));
        OneSDKWrap.sensorsTrack("{\"eventId\":\"quit\",\"properties\":\"\",\"isFlush\":true}");
        assertTrue(AnalyticsBackend.pending().isEmpty());
        List<JSONObject> sent = AnalyticsBackend.sent();
        assertEquals("quit", sent.get(sent.size() - 1).optString("event"));
    }

    @Test
    public void transitionShowsAndHides() throws Exception {
        OneSDKWrap.showTransition("{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        OneSDKWrap.hideTransition("{}");
        assertFalse(dialog.isShowing());
    }

    /**
     * The key code is passed through unchanged; 4 is KeyEvent.KEYCODE_BACK.
     */
    @Test
    public void interceptExitAndKeyUpAreSent() throws Exception {
        OneSDKWrap.interceptExit();
        assertEquals(0, message("key_intercept_exit").getInt("statusCode"));
        OneSDKWrap.sendKeyUpMessage(4);
        assertEquals(4, message("key_on_key_up").getInt("keyCode"));
    }
}
