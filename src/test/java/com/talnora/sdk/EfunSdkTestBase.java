/*
 * Builds the game side for EfunSdkManager tests. startGame makes an activity, initialises the SDK
 * with a listener that writes each callback into gameEvents as a short string, and drains the main
 * looper. login and enterGame then take an account through the steps the login page and the game
 * would take. The listener factories turn facade callbacks into text entries in results, or into
 * maps in pages for friends, so a test can compare a whole sequence as one string. startGame must
 * run first, because login and enterGame use the activity and the SDK it set up.
 */
package com.talnora.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.garvobex.onesdk.common.utils.ContextUtil;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.ubsdk.social.ShareListener;
import com.garvobex.onesdk.manager.efun.BindPhoneListener;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.garvobex.onesdk.manager.efun.FetchFbUserInfoListener;
import com.garvobex.onesdk.manager.efun.FetchFriendsListener;
import com.mover.twswy.TestSupport;
import com.mover.twswy.standin.AccountServer;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.entrance.EfunTwuiEntrance;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The game's side: an activity that initialised EfunSdkManager, a recording game listener, and
 * accounts made on the server stand-in.
 */
abstract class EfunSdkTestBase extends TestSupport {

    /**
     * Holds each game callback as "<kind> <code>" in arrival order; tests read the last entry to
     * see the newest event.
     */
    final List<String> gameEvents = new ArrayList<>();
    /** What the facade's listeners heard. */
    final List<String> results = new ArrayList<>();
    /**
     * Set by startGame and null before it runs.
     */
    Activity activity;

    void startGame() {
        // AccountServer is started before anything else, because login registers its accounts
        // there.
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtil.getInstance().setActivity(activity);
        SDKInitInfo info = new SDKInitInfo();
        info.setActivity(activity);
        info.setHideSplash(true);
        EfunSdkManager.getInstance().sdkInit(info, new OnSDKListener() {
            @Override
            public void onInit(int code, String msg) {
                gameEvents.add("init " + code);
            }

            @Override
            public void onLogin(LoginResultInfo loginResultInfo, int code) {
                gameEvents.add("login " + code);
            }

            @Override
            public void onLogout(int code, String msg) {
                gameEvents.add("logout " + code);
            }

            @Override
            public void onExit(int code, String msg) {
                gameEvents.add("exit " + code);
            }

            @Override
            public void onPay(int code, String msg) {
                gameEvents.add("pay " + code + " " + msg);
            }
        });
        // Drains the main looper, so work queued by sdkInit runs before startGame returns.
        idle();
    }

    /**
     * Registers an account (with the phone, if any) and finishes the login the game started, as
     * the login page does. Returns the user id.
     */
    String login(String phone) throws Exception {
        // registerOnServer returns the server's JSON answer, whose userid, sign and timestamp
        // fields are strings.
        JSONObject answer = registerOnServer(activity, phone);
        // sdkLogin starts the login flow, so the loginSucceed below has a login to finish and it
        // reaches the game as onLogin.
        EfunSdkManager.getInstance().sdkLogin();
        LoginParameters params = new LoginParameters();
        params.setUserId(answer.getString("userid"));
        params.setSign(answer.getString("sign"));
        // The timestamp comes as text; Long.parseLong throws if the server sends something that is
        // not a number.
        params.setTimestamp(Long.parseLong(answer.getString("timestamp")));
        params.setLoginType("efun");
        EfunTwuiEntrance.loginSucceed(activity.getApplicationContext(), params);
        return params.getUserId();
    }

    /**
     * enterGame, then waits for the platform's answer (the answer puts up a new button; one left
     * from before doesn't count), so it can't reach a later test.
     */
    void enterGame() throws Exception {
        final ViewGroup before = floatingButton();
        // The role values are fixed; no test in this document checks them, only that the platform
        // answers enterGame.
        GameRoleInfo role = new GameRoleInfo();
        role.setServerId("s1");
        role.setServerName("Server One");
        role.setRoleId("r7");
        role.setRoleName("Mira");
        role.setRoleLevel(12);
        role.setVipLevel(3);
        EfunSdkManager.getInstance().enterGame(role);
        await(() -> floatingButton() != null && floatingButton() != before);
    }

    /**
     * Records each share outcome as "<outcome> <platform>" in results.
     */
    ShareListener shares() {
        return new ShareListener() {
            @Override
            public void onShareSuccess(String sharePlatform) {
                results.add("success " + sharePlatform);
            }

            @Override
            public void onShareError(String sharePlatform) {
                results.add("error " + sharePlatform);
            }

            @Override
            public void onShareCancel(String sharePlatform) {
                results.add("cancel " + sharePlatform);
            }
        };
    }

    /** Records the user info JSON. */
    FetchFbUserInfoListener userInfo() {
        return new FetchFbUserInfoListener() {
            @Override
            public void onSuccess(String info) {
                results.add(info);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail " + msg);
            }

            @Override
            public void onCancel(String msg) {
                results.add("cancel " + msg);
            }
        };
    }

    /**
     * A successful page goes to the caller's pages list as a map, so tests can read its paging
     * keys; a failure or cancel goes to results as text.
     */
    FetchFriendsListener friends(final List<Map> pages) {
        return new FetchFriendsListener() {
            @Override
            public void onSuccess(Map result) {
                pages.add(result);
            }

            @Override
            public void onFail(String msg) {
                results.add("fail " + msg);
            }

            @Override
            public void onCancel(String msg) {
                results.add("cancel " + msg);
            }
        };
    }

    /**
     * Records the binding check's answer in results as "bound" or "unbound".
     */
    BindPhoneListener binding() {
        return new BindPhoneListener() {
            @Override
            public void onBind() {
                results.add("bound");
            }

            @Override
            public void onUnbind() {
                results.add("unbound");
            }
        };
    }
}
