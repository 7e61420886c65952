/*
 * Drives the bridge jobs that open channel pages, share targets and dialogs, and the jobs that
 * call the server, then checks the dialogs, started activities and JSON messages they leave
 * behind. Most tests first call init or loginAndEnterGame, because several jobs do nothing until a
 * user is logged in and a role has entered the game. Answers that come back through the main
 * looper or the server are collected with await, which keeps running main-thread work until a
 * message with the given key arrives.
 */
package com.garvobex.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.FacebookNetwork;
import com.jalsania.wrap.OneSDKWrap;
import com.mover.twswy.R;
import com.mover.twswy.standin.AdsBackend;
import com.talnora.sdk.web.EfunWebPageDialog;
import com.talnora.tc.modules.manage.ManageDialog;
import com.talnora.tc.ui.PageContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The bridge jobs that reach the Efun channel's pages, stand-ins and server. */
@RunWith(RobolectricTestRunner.class)
public class OneSdkChannelJobsTest extends OneSdkTestBase {

    /**
     * Clearing the messages first means await can only find this share's answer. The platform is
     * spliced into the JSON as given, so callers pass a bare number or a quoted string.
     */
    private JSONObject share(String platform) throws Exception {
        messages.clear();
        OneSDKWrap.share("{\"sharePlatform\":" + platform + ",\"title\":\"T\",\"url\":\"http://127.0.0.1/s\"}");
        return await("key_sdk_share");
    }

    @Test
    public void shareGoesToEachPlatformOrThePicker() throws Exception {
        init();
        // Platforms 1 to 4 all answer -1 while no target app is installed, and the last of them
        // leaves the toast checked on the next line.
        for (String code : new String[]{"1", "2", "3", "4"}) {
            assertEquals(code, -1, share(code).getInt("statusCode"));
        }
        assertEquals("請先安裝該應用程式", ShadowToast.getTextOfLatestToast());

        // Once a package with this name is installed, platform 3 succeeds with 0 and starts an
        // activity aimed at that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        assertEquals(0, share("3").getInt("statusCode"));
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        // With nobody signed in on the device, platform 0 fails with -1. After a person signs in,
        // it answers 0.
        FacebookNetwork.signInOnDevice(null);
        assertEquals(-1, share("\"0\"").getInt("statusCode"));
        FacebookNetwork.signInOnDevice(FacebookNetwork.addPerson("Ann", "female"));
        assertEquals(0, share("0").getInt("statusCode"));

        // Platform 7 shows a picker dialog holding the share radio group and sends no answer until
        // a choice is made.
        messages.clear();
        OneSDKWrap.share("{\"sharePlatform\":\"7\"}");
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertNotNull(picker.findViewById(R.id.rg_share));
        assertTrue(messages.isEmpty());
    }

    /**
     * Type 1 opens nothing before login and enterGame. Afterwards type 2 still opens nothing, and
     * only type 1 opens the web page dialog.
     */
    @Test
    public void showUiOpensCustomerServiceOnlyAfterLoginAndEnterGame() throws Exception {
        init();
        OneSDKWrap.showUi("{\"type\":1}");
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        loginAndEnterGame();
        OneSDKWrap.showUi("{\"type\":2}");
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        OneSDKWrap.showUi("{\"type\":1}");
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EfunWebPageDialog);
    }

    /**
     * No idle is needed here, because the member center dialog is shown within the call itself
     * once a role has entered the game.
     */
    @Test
    public void showUserCenterOpensTheMemberCenterAfterEnterGame() throws Exception {
        init();
        OneSDKWrap.showUserCenter("{}");
        assertNull(ShadowDialog.getLatestDialog());
        loginAndEnterGame();
        OneSDKWrap.showUserCenter("{}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ManageDialog);
    }

    /**
     * The extendParams value is a JSON object encoded as a string inside the outer JSON, which is
     * why its quotes are escaped twice.
     */
    @Test
    public void adjustTrackReachesTheAdsTracker() throws Exception {
        loginAndEnterGame();
        AdsBackend.clear();
        OneSDKWrap.adjustTrack("{\"eventName\":\"buy_gem\",\"eventToken\":\"tk\","
                + "\"extendParams\":\"{\\\"roleId\\\":\\\"r1\\\",\\\"serverId\\\":\\\"s1\\\"}\"}");
        idle();
        assertTrue(AdsBackend.received().toString().contains("buy_gem"));
    }

    /**
     * Robolectric records the started intent but does not launch it, so the page is built from
     * that intent. Destroying it is what sends the bind state, status 1.
     */
    @Test
    public void bindPhoneOpensTheBindPageAndReportsTheStateWhenItCloses() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.bindPhone("{}");
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageContainer.class.getName(), page.getComponent().getClassName());
        ActivityController<PageContainer> controller = Robolectric.buildActivity(PageContainer.class, page).setup();
        controller.pause().stop().destroy();
        assertEquals(1, await("key_sdk_bind_phone").getInt("statusCode"));
    }

    /**
     * Pressing the verification button with the form filled shows a dialog. A back key on that
     * dialog finishes the page, and the bind state is still reported with status 1.
     */
    @Test
    public void backWhileTheBindPageLoadsClosesItAndReportsTheState() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.bindPhone("{}");
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        ActivityController<PageContainer> controller = Robolectric.buildActivity(PageContainer.class, page).setup();
        type(controller.get().findViewById(R.id.bind_account), "someone");
        type(controller.get().findViewById(R.id.bind_password), "secret1");
        type(controller.get().findViewById(R.id.bind_contact), "61234567");
        messages.clear();
        controller.get().findViewById(R.id.verification_btn).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, await("key_sdk_bind_phone").getInt("statusCode"));
        // Closing the page this way must not be taken as a login, so no login message may appear
        // among those sent after the clear.
        for (JSONObject m : messages) {
            assertFalse(m.toString(), m.toString().contains("key_sdk_login"));
        }
    }

    @Test
    public void checkBindPhoneAsksTheServer() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.checkBindPhone("{}");
        assertEquals(1, await("key_sdk_check_phone_binding_state").getInt("statusCode"));
    }

    /**
     * With nobody signed in, the user fetch answers -1. The graph built next has Bob signed in,
     * with one friend, Cy, who uses this app's package.
     */
    @Test
    public void facebookUserAndPlayingFriends() throws Exception {
        init();
        FacebookNetwork.signInOnDevice(null);
        OneSDKWrap.fetchFbUserInfo("{\"iconWidth\":50,\"iconHeight\":60}");
        assertEquals(-1, await("key_fetch_fb_user").getInt("statusCode"));

        String me = FacebookNetwork.addPerson("Bob", "male");
        String friend = FacebookNetwork.addPerson("Cy", "male");
        FacebookNetwork.befriend(me, friend);
        FacebookNetwork.useApp(friend, activity.getPackageName());
        FacebookNetwork.signInOnDevice(me);
        messages.clear();
        OneSDKWrap.fetchFbUserInfo("{\"iconWidth\":50,\"iconHeight\":60}");
        JSONObject user = await("key_fetch_fb_user");
        assertEquals(0, user.getInt("statusCode"));
        assertTrue(user.getString("content").contains("Bob"));

        // Cy is the only friend playing this app, so the list holds Cy first. The nextPage value
        // is empty because the friends fit in one page of 50.
        OneSDKWrap.fetchPlayingFriends("{\"limit\":50,\"url\":\"\"}");
        JSONObject friends = await("key_fetch_fb_friends").getJSONObject("content");
        assertEquals("Cy", friends.getJSONArray("friends").getJSONObject(0).getString("displayUserName"));
        assertEquals("", friends.getString("nextPage"));
    }

    /**
     * The bind answer is sent only when the page closes, so none exists while it is showing, and
     * dismissing it answers 0.
     */
    @Test
    public void bindFacebookOpensThePageAndReportsItsClose() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.bindFacebook("{\"url\":\"http://127.0.0.1/fb/bind\"}");
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof EfunWebPageDialog);
        assertNull(message("key_sdk_fb_bind"));
        page.dismiss();
        assertEquals(0, await("key_sdk_fb_bind").getInt("statusCode"));
    }

    /**
     * The already-encoded path is kept as given, while query values are encoded: "S One" becomes
     * S%20One. The uid, sign and timestamp are the 7, sign7 and 1234 that login set.
     */
    @Test
    public void bindFacebookEncodesTheQueryValues() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.bindFacebook("{\"url\":\"http://127.0.0.1/fb%2Fbind\"}");
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The WebView is the second child of the first view inside the dialog's content.
        String url = shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1/fb%2Fbind?uid=7&sign=sign7&timestamp=1234&"));
        assertTrue(url, url.endsWith("&serverName=S%20One&roleName=Hero"));
    }

    /**
     * An empty request returns false and changes nothing, while en_US switches the resources to
     * Locale.US. The default locale is restored so later tests in the same process keep it.
     */
    @Test
    public void setLanguageSwitchesTheResources() throws Exception {
        init();
        Locale before = Locale.getDefault();
        assertFalse(OneSDKWrap.setLanguage("{}"));
        assertTrue(OneSDKWrap.setLanguage("{\"language\":\"en_US\"}"));
        assertEquals(Locale.US, activity.getResources().getConfiguration().getLocales().get(0));
        Locale.setDefault(before);
    }
}
