package com.talnora.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvobex.onesdk.common.utils.ContextUtil2;
import com.garvobex.onesdk.frame.eneity.sdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.sdk.LoginResultInfo;
import com.garvobex.onesdk.frame.eneity.sdk.SDKInitInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.ubsdk.social.ShareListener;
import com.garvobex.onesdk.manager.efun.BindPhoneListener;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.garvobex.onesdk.manager.efun.FetchFbUserInfoListener;
import com.garvobex.onesdk.manager.efun.FetchFriendsListener;
import com.meldaro.twplatform.floating.FloatingManager;
import com.mover.twswy.standin.AccountServer;
import com.talnora.core.http.PendingWork;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.entrance.EfunTwuiEntrance;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The game's side: an activity that initialised EfunSdkManager, a recording game listener, and
 * accounts made on the server stand-in.
 */
abstract class EfunSdkTestBase {

    final List<String> gameEvents = new ArrayList<>();
    /** What the facade's listeners heard. */
    final List<String> results = new ArrayList<>();
    Activity activity;

    void startGame() {
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextUtil2.getInstance().setActivity(activity);
        SDKInitInfo info = new SDKInitInfo();
        info.setmCtx(activity);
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
        idle();
    }

    /**
     * Registers an account (with the phone, if any) and finishes the login the game started, as
     * the login page does. Returns the user id.
     */
    String login(String phone) throws Exception {
        String name = "e" + (100000000 + new Random().nextInt(900000000));
        String timestamp = String.valueOf(System.currentTimeMillis());
        String key = "9c1f4e7a2b8d4a36b0e5d7c3f2a1b6e8";
        JSONObject answer = new JSONObject(post("login/standard_register.shtml", "loginName=" + name
                + "&loginPwd=secret123&gameCode=twswy&timestamp=" + timestamp + "&phone=" + URLEncoder.encode(phone, "UTF-8")
                + "&signature=" + EfunStringUtil.toMd5(key + timestamp + name + "twswy", false)));
        EfunSdkManager.getInstance().sdkLogin();
        LoginParameters params = new LoginParameters();
        params.setUserId(answer.getString("userid"));
        params.setSign(answer.getString("sign"));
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

    /** Answers still on their way are waited for and handled here, so none reaches a later test. */
    @After
    public void settle() throws Exception {
        PendingWork.settle();
    }

    static ViewGroup floatingButton() throws Exception {
        Field field = FloatingManager.class.getDeclaredField("mFloatingButton");
        field.setAccessible(true);
        return (ViewGroup) field.get(FloatingManager.getInstance());
    }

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

    static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + AccountServer.PORT + "/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            idle();
            Thread.sleep(10);
        }
    }

    /** The first view of the type under root, or with the text when text is given. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
