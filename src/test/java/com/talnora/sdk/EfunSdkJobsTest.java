package com.talnora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookNetwork;
import com.garvobex.onesdk.frame.eneity.sdk.SDKPaymentInfo;
import com.garvobex.onesdk.manager.efun.BindFacebookListener;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.ubsdk.social.SharePlatform;
import com.garvobex.ubsdk.social.SocialManager;
import com.meldaro.twplatform.floating.FloatingManager;
import com.meldaro.twplatform.floating.FloatingWindow;
import com.mover.twswy.standin.AdsBackend;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.manage.ManageDialog;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each job of the Efun facade, started the way the game starts it: through EfunSdkManager or
 * SocialManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EfunSdkJobsTest extends EfunSdkTestBase {

    @Before
    public void setUp() {
        startGame();
        // Reset per test, so people and friendships come only from the test that runs.
        FacebookNetwork.reset();
    }

    @Test
    public void shareGoesToAnInstalledAppAndFailsForAMissingOne() {
        // Only WhatsApp is installed on the shadow package manager, so the Messenger share below
        // has no app to go to.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        SocialManager.getInstance().setShareListener(shares());

        SocialManager.getInstance().share(activity, ShareObject.newBuilder().sharePlatform(SharePlatform.SHARE_EFUN_WHATSAPP)
                .title("Join me").shareUrl("http://127.0.0.1/invite").build());
        idle();
        // The share becomes an ACTION_SEND intent addressed to the WhatsApp package, with the
        // share URL as EXTRA_TEXT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("http://127.0.0.1/invite", sent.getStringExtra(Intent.EXTRA_TEXT));

        SocialManager.getInstance().share(activity, ShareObject.newBuilder().sharePlatform(SharePlatform.SHARE_EFUN_MESSENGER)
                .title("Join me").shareUrl("http://127.0.0.1/invite").build());
        idle();
        // No activity starts for the missing app. The listener has recorded a success and then an
        // error, in the order the shares were made.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[success 3, error 4]", results.toString());
    }

    @Test
    public void facebookUserInfoAndTheFriendsWhoPlay() throws Exception {
        // me is signed in on the device and befriends two people. Only player uses this app, so
        // player is the only playing friend.
        String me = FacebookNetwork.addPerson("Mia Chen", "female");
        String player = FacebookNetwork.addPerson("Ken Lin", "male");
        String other = FacebookNetwork.addPerson("Amy Wu", "female");
        FacebookNetwork.befriend(me, player);
        FacebookNetwork.befriend(me, other);
        FacebookNetwork.useApp(player, activity.getPackageName());
        FacebookNetwork.signInOnDevice(me);

        // The icon width 96 and height 64 come back unchanged in the answer, and the icon URL
        // points at a local address.
        EfunSdkManager.getInstance().fetchFbUserInfo(96, 64, userInfo());
        idle();
        JSONObject user = new JSONObject(results.get(0));
        assertEquals(me, user.getString("thirdId"));
        assertEquals("Mia Chen", user.getString("displayUserName"));
        assertEquals("female", user.getString("gender"));
        assertEquals(96, user.getInt("iconWidth"));
        assertEquals(64, user.getInt("iconHeight"));
        assertTrue(user.getString("iconUrl").startsWith("http://127.0.0.1:"));

        final List<Map> pages = new ArrayList<>();
        // Asks for friends with icon size 50 and no page cursor. The first page holds only Ken
        // Lin, with icon height 50 and an empty nextPage.
        EfunSdkManager.getInstance().fetchPlayingFriends(50, "", friends(pages));
        idle();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> friends = (List<Map<String, Object>>) pages.get(0).get("friends");
        assertEquals(1, friends.size());
        assertEquals(player, friends.get(0).get("thirdId"));
        assertEquals("Ken Lin", friends.get(0).get("displayUserName"));
        assertEquals(50, friends.get(0).get("iconHeight"));
        assertEquals("", pages.get(0).get("nextPage"));
    }

    @Test
    public void payAnswersUnpaid() throws Exception {
        login("");
        enterGame();
        SDKPaymentInfo info = new SDKPaymentInfo();
        // An order with pay type 1 for 60 coins and money 30 in zone s1. The last game event is
        // the failed pay reported back to the game, code and message as asserted.
        info.setPayType(1);
        info.setOutOrderNo("A1");
        info.setZoneId("s1");
        info.setRoleId("r7");
        info.setPlatformGoodsId("gem60");
        info.setCoinsAmount(60);
        info.setMoney(30);
        EfunSdkManager.getInstance().sdkPay(info);
        idle();
        assertEquals("pay -36 支付失败", gameEvents.get(gameEvents.size() - 1));
    }

    @Test
    public void customerServiceAndWebPagesOpenAndClosingCallsOnFinish() throws Exception {
        login("");
        enterGame();
        // The customer-service dialog's WebView URL carries the game code and the role the game
        // entered (r7, Mira, level 12, VIP 3).
        EfunSdkManager.getInstance().showUi(EfunSdkManager.SHOW_UI_CUSTOMER_SERVICE);
        idle();
        Dialog service = ShadowDialog.getLatestDialog();
        String serviceUrl = shadowOf(find(service.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(serviceUrl, serviceUrl.startsWith("http://127.0.0.1:28416/service/?gameCode=twswy"));
        assertTrue(serviceUrl, serviceUrl.contains("roleId=r7&roleName=Mira&roleLevel=12&vipLevel=3"));

        // Opening the Facebook page closes the service dialog. The page's URL gains server and
        // role fields, with Server One percent-encoded.
        EfunSdkManager.getInstance().bindFacebook("http://127.0.0.1:28416/site/facebook.shtml", new BindFacebookListener() {
            @Override
            public void onFinish() {
                results.add("finished");
            }
        });
        Dialog page = ShadowDialog.getLatestDialog();
        assertFalse(service.isShowing());
        String url = shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(url, url.contains("serverCode=s1&roleId=r7&serverName=Server%20One&roleName=Mira"));
        // The first TextView in the page's tree closes it when tapped: the dialog is dismissed and
        // onFinish runs once.
        find(page.getWindow().getDecorView(), TextView.class, null).performClick();
        idle();
        assertFalse(page.isShowing());
        assertEquals("[finished]", results.toString());
    }

    @Test
    public void memberCenterLogoutReportsCode2AndLogsTheGameOut() throws Exception {
        login("");
        enterGame();
        // A login sign is stored before logout, so the empty sign after the tap shows that logout
        // cleared it.
        assertFalse(DataHelper.getLoginSign(activity).isEmpty());
        EfunSdkManager.getInstance().showUserCenter();
        final Dialog center = ShadowDialog.getLatestDialog();
        final String logout = ResourceUtil.getString(activity, "e_twui4_manage_logout");
        // The member center fills in its items later, so the test waits for the logout text to
        // appear before tapping it.
        await(() -> find(center.getWindow().getDecorView(), TextView.class, logout) != null);
        find(center.getWindow().getDecorView(), TextView.class, logout).performClick();
        // Logout reaches the game as logout 0, clears the stored sign and closes the center.
        assertEquals("logout 0", gameEvents.get(gameEvents.size() - 1));
        assertEquals("", DataHelper.getLoginSign(activity));
        assertFalse(center.isShowing());
    }

    @Test
    public void floatingPersonItemOpensTheMemberCenterAndCsItemCustomerService() throws Exception {
        // Hides any button left from before, so floatingButton() returns the one shown after this
        // login.
        FloatingManager.getInstance().hideFloatingButton();
        login("");
        enterGame();
        // Advances the main looper clock by 400 ms, so work posted with a delay up to then runs
        // before the button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Server items: person, gift, newsandactivity, fb, cs, fhide.
        ((ViewGroup) openFloatingWindow().getChildAt(0)).getChildAt(4).performClick();
        // Child 4 of the window's first child (cs) opened customer service, and its dialog is now
        // the latest one.
        Dialog service = ShadowDialog.getLatestDialog();
        String url = shadowOf(find(service.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        assertTrue(url, url.contains("/service/?gameCode=twswy") && url.contains("roleId=r7&roleName=Mira&roleLevel=12"));
        // The window's logo opens nothing.
        openFloatingWindow().getChildAt(1).performClick();
        // The latest dialog is still the service one, which shows that the logo tap opened
        // nothing.
        assertSame(service, ShadowDialog.getLatestDialog());

        ((ViewGroup) openFloatingWindow().getChildAt(0)).getChildAt(0).performClick();
        // Child 0 (person) opens the member center as a ManageDialog.
        final Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof ManageDialog);
        final String logout = ResourceUtil.getString(activity, "e_twui4_manage_logout");
        await(() -> find(center.getWindow().getDecorView(), TextView.class, logout) != null);
        find(center.getWindow().getDecorView(), TextView.class, logout).performClick();
        // Logging out from the center removes the floating button, and the last game event is
        // login 0.
        assertNull(floatingButton());
        assertEquals("login 0", gameEvents.get(gameEvents.size() - 1));
    }

    /** Taps the floating button and waits for the red-dot answer the tap asks for. */
    private FloatingWindow openFloatingWindow() throws Exception {
        // Removing lastRequestGiftTime first makes its return a sign that the tap's request was
        // answered. A value left from an earlier open would otherwise end the wait at once.
        SharedPreferences sp = activity.getSharedPreferences("m_twpf_floating", Context.MODE_PRIVATE);
        sp.edit().remove("lastRequestGiftTime").commit();
        // The logo is the button's first child. A down event and an up 50 ms later at the same
        // point make up the tap.
        View logo = floatingButton().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> sp.contains("lastRequestGiftTime"));
        // The window comes from FloatingWindow's static getter once the answer has come.
        return FloatingWindow.getFloatingWindow();
    }

    @Test
    public void bindPhoneOpensTheBindPageAndBindingStateAsksTheServer() throws Exception {
        // A login with a phone makes the binding check answer bound. await covers an answer that
        // arrives after the looper has gone idle.
        login("886-912345678");
        EfunSdkManager.getInstance().checkPhoneBindingState(binding());
        idle();
        await(() -> results.size() == 1);
        assertEquals("bound", results.get(0));

        login("");
        // A login without a phone makes bindPhone start PageContainer on the BindFragment page.
        // The test builds that activity from the started intent itself.
        EfunSdkManager.getInstance().bindPhone(binding());
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindFragment.FLAG, started.getStringExtra(PageContainer.EXTRA_PAGE));
        ActivityController<PageContainer> controller = Robolectric.buildActivity(PageContainer.class, started).setup();
        idle();
        PageContainer page = controller.get();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag(BindFragment.FLAG).isVisible());
        // Backing out finishes the page. The unbound answer is awaited only after the activity is
        // paused, stopped and destroyed.
        page.onBackPressed();
        idle();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        await(() -> results.size() == 2);
        assertEquals("unbound", results.get(1));
    }

    @Test
    public void trackEventReachesTheAdsTracker() throws Exception {
        // Clears events from earlier tests, so the last event received is this test's.
        AdsBackend.clear();
        String userId = login("");
        Map<String, String> params = new HashMap<>();
        params.put(EfunSdkManager.ROLE_ID, "r7");
        params.put(EfunSdkManager.SERVER_NAME, "Server One");
        // The event reaches AdsBackend as JSON with the event name, the logged-in user id, the
        // role and server params, the game code and the event type.
        EfunSdkManager.getInstance().trackEvent("levelUp", "tk1", params);
        idle();
        List<String> events = AdsBackend.received();
        JSONObject event = new JSONObject(events.get(events.size() - 1));
        assertEquals("levelUp", event.getString("eventName"));
        assertEquals(userId, event.getString("userId"));
        assertEquals("r7", event.getString("roleId"));
        assertEquals("Server One", event.getString("serverName"));
        assertEquals("twswy", event.getString("gameCode"));
        assertEquals("EfunTrackingEventEntity", event.getString("eventType"));
    }
}
