/*
 * Runs EfunSdkManager and its helpers on a game activity that EfunSdkTestBase has initialised.
 * Each test checks a public job by what reaches the recording listeners, gameEvents and
 * FacebookNetwork. setUp restarts the game, clears FacebookNetwork and hides the floating button
 * before every test, so results and the Facebook graph start empty. Tests that need a role in game
 * call login and then enterGame, in that order. Answers that come later are drained with idle, or
 * polled for with await, before anything is asserted.
 */
package com.talnora.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.facebook.FacebookNetwork;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.garvobex.seasdk.btcore.common.share.ShareObject;
import com.garvobex.ubsdk.social.SharePlatform;
import com.garvobex.ubsdk.social.SocialManager;
import com.meldaro.twplatform.floating.FloatingManager;
import com.mover.twswy.standin.AdsBackend;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.util.GoogleUtil;
import com.talnora.tc.util.TrackUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rules the facade's jobs rest on: friend pages, Facebook without an account, the share
 * routes, what member center closing and the bind codes mean, logout, the floating button's life,
 * Google sign-in and the ads tracker on the reset EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class EfunSdkRulesTest extends EfunSdkTestBase {

    @Before
    public void setUp() {
        startGame();
        // With FacebookNetwork cleared, no one is signed in on the device, which is why the first
        // friends and user info requests in the paging test fail.
        FacebookNetwork.reset();
        // FloatingManager is reached through getInstance, so a button an earlier test left showing
        // is hidden before this test begins.
        FloatingManager.getInstance().hideFloatingButton();
    }

    @Test
    public void friendsComeInPagesOf25AndNeedAFacebookLogin() {
        // Each successful page map is appended in call order, so pages.get(0) is the first page
        // and pages.get(1) the one fetched with its nextPage.
        List<Map> pages = new ArrayList<>();
        EfunSdkManager.getInstance().fetchPlayingFriends(50, "", friends(pages));
        EfunSdkManager.getInstance().fetchFbUserInfo(50, 50, userInfo());
        idle();
        // With no Facebook user signed in, both calls end in onFail, and the failures are recorded
        // in the order the calls were made.
        assertEquals("[fail 获取在玩好友失败, fail 获取FB登录信息失败]", results.toString());

        String me = FacebookNetwork.addPerson("Mia Chen", "female");
        // 27 friends who all use this app give one full page of 25 and a second page of 2, so the
        // page boundary is crossed.
        for (int i = 0; i < 27; i++) {
            String friend = FacebookNetwork.addPerson("Friend " + i, "male");
            FacebookNetwork.befriend(me, friend);
            FacebookNetwork.useApp(friend, activity.getPackageName());
        }
        FacebookNetwork.signInOnDevice(me);
        EfunSdkManager.getInstance().fetchFbUserInfo(50, 50, userInfo());
        EfunSdkManager.getInstance().fetchPlayingFriends(50, "", friends(pages));
        idle();
        assertEquals(25, ((List) pages.get(0).get("friends")).size());
        // The first page has no page before it, so previousPage is empty.
        assertEquals("", pages.get(0).get("previousPage"));
        // The nextPage value from the first answer is passed back as the cursor for the rest.
        EfunSdkManager.getInstance().fetchPlayingFriends(50, (String) pages.get(0).get("nextPage"), friends(pages));
        idle();
        List second = (List) pages.get(1).get("friends");
        assertEquals(2, second.size());
        // The second page holds Friend 25 and Friend 26, in the order they were added.
        assertEquals("Friend 26", ((Map) second.get(1)).get("displayUserName"));
        assertEquals("", pages.get(1).get("nextPage"));
        // On the last page nextPage is empty, and previousPage is "0".
        assertEquals("0", pages.get(1).get("previousPage"));
    }

    @Test
    public void facebookLinkShareSkipsTheAppCheckButPictureShareNeedsTheApp() throws Exception {
        String me = FacebookNetwork.addPerson("Mia Chen", "female");
        FacebookNetwork.signInOnDevice(me);
        SocialManager.getInstance().setShareListener(shares());
        // No Facebook app is installed yet, and a link share still posts to the signed-in user's
        // feed; the two idle passes let the post and its callback both run.
        SocialManager.getInstance().share(activity, ShareObject.newBuilder().sharePlatform(SharePlatform.SHARE_EFUN_FB)
                .title("Come").shareUrl("http://127.0.0.1/event").build());
        idle();
        idle();
        assertEquals("[Come http://127.0.0.1/event]", FacebookNetwork.postsOf(me).toString());

        // A real 4x3 PNG is written to a temp file so the picture share has a readable image path.
        File picture = File.createTempFile("shot", ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareObject pictureShare = ShareObject.newBuilder().sharePlatform(SharePlatform.SHARE_EFUN_FB).imgPath(picture.getPath()).build();
        // The Facebook package is not installed yet, so this attempt reports onShareError and
        // posts nothing.
        SocialManager.getInstance().share(activity, pictureShare);
        idle();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installing a package named com.facebook.katana through the shadow PackageManager lets
        // the next picture share pass the app check.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        SocialManager.getInstance().share(activity, pictureShare);
        idle();
        idle();
        // In order: the link share succeeded, the first picture share was refused, and the second
        // picture share succeeded. Each callback passes "0" as its platform.
        assertEquals("[success 0, error 0, success 0]", results.toString());
        // Two posts: the link and the second picture share.
        assertEquals(2, FacebookNetwork.postsOf(me).size());
    }

    @Test
    public void closingMemberCenterIsNoLogout() throws Exception {
        login("");
        enterGame();
        EfunSdkManager.getInstance().showUserCenter();
        Dialog center = ShadowDialog.getLatestDialog();
        // The back key is sent to the member center dialog, as a player pressing back would.
        center.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(center.isShowing());
        // The newest game event is still the login 0 from login, so closing the dialog sent no
        // onLogout.
        assertEquals("login 0", gameEvents.get(gameEvents.size() - 1));
    }

    @Test
    public void anUnknownUserIsReportedUnbound() throws Exception {
        EfunSdkManager.getInstance().sdkLogin();
        LoginParameters params = new LoginParameters();
        // The account for this id is never registered by the test, and the sign is made up, so the
        // binding check answers onUnbind.
        params.setUserId("404404");
        params.setSign("x");
        EfunTwuiEntrance.loginSucceed(activity.getApplicationContext(), params);
        EfunSdkManager.getInstance().checkPhoneBindingState(binding());
        idle();
        // await keeps polling until the binding listener has recorded something, in case the
        // answer comes after the idle pass.
        await(() -> !results.isEmpty());
        assertEquals("[unbound]", results.toString());
    }

    @Test
    public void logoutDropsTheAutoLoginAndTheFloatingButton() throws Exception {
        login("");
        enterGame();
        // The assertions follow with no idle, so the logout callback, the cleared sign and the
        // removed button are all expected to happen inside sdkLogout.
        EfunSdkManager.getInstance().sdkLogout();
        assertEquals("logout 0", gameEvents.get(gameEvents.size() - 1));
        // An empty stored login sign leaves nothing for auto-login to reuse.
        assertEquals("", DataHelper.getLoginSign(activity));
        assertNull(floatingButton());
    }

    @Test
    public void googleSignInAnswersTheDeviceAccountThroughRequest9001() {
        // GoogleUtil is set up with this FragmentActivity, which also starts the sign-in and
        // receives its result.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleUtil.init(page);
        googleSignIn(page);
        shadowOf(AccountManager.get(page)).addAccount(new Account("mia.chen@gmail.com", "com.google"));
        // The first sign-in runs with no Google account on the device and fails; the second runs
        // after one is added to the shadow AccountManager.
        googleSignIn(page);
        assertEquals("fail", results.get(0));
        // A success is recorded as name, email and a numeric Google id; the name expected here is
        // the email's local part.
        assertTrue(results.get(1), results.get(1).matches("mia\\.chen mia\\.chen@gmail\\.com \\d+"));
    }

    /**
     * Plays out the round trip Android would make. It starts GoogleUtil.login, takes the activity
     * it started for result, checks request code 9001 and runs SignInActivity with that intent. It
     * then passes SignInActivity's result code and intent back to GoogleUtil.onActivityResult
     * under the same code.
     */
    private void googleSignIn(FragmentActivity page) {
        GoogleUtil.login(new GoogleUtil.Callback() {
            @Override
            public void onSuccess(GoogleUtil.GoogleUser user) {
                results.add(user.getName() + " " + user.getEmail() + " " + user.getGoogleId());
            }

            @Override
            public void onFail(String errorMsg) {
                results.add("fail");
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        // Creating SignInActivity is enough for it to set its result, which is then read through
        // its shadow.
        ShadowActivity signIn = shadowOf(Robolectric.buildActivity(SignInActivity.class, started.intent).create().get());
        GoogleUtil.onActivityResult(page, 9001, signIn.getResultCode(), signIn.getResultIntent());
    }

    @Test
    public void loginPagesUiEventsReachTheAdsTrackerOnTheNewEventBus() throws Exception {
        // Events held in AdsBackend from earlier tests are cleared, so only the two loginEvent
        // calls below are counted.
        AdsBackend.clear();
        // A key built from nanoTime differs on every run, so the first loginEvent always meets an
        // unseen key.
        String key = "first-login-" + System.nanoTime();
        TrackUtil.loginEvent(activity, key);
        TrackUtil.loginEvent(activity, key);
        List<String> events = new ArrayList<>();
        for (String event : AdsBackend.received()) {
            JSONObject json = new JSONObject(event);
            assertEquals("UiEvent", json.getString("eventType"));
            events.add(json.getString("event"));
        }
        // Two calls with one key give three UiEvents: the first call sends register and then
        // login, and the repeat sends only login.
        assertEquals("[register, login, login]", events.toString());
    }
}
