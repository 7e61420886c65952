package com.garvobex.onesdk;

import android.app.Activity;

import com.garvobex.onesdk.common.utils.SplashUtil;
import com.garvobex.onesdk.manager.efun.EfunSdkManager;
import com.jalsania.bridge.NativeManager;
import com.jalsania.wrap.OneSDKWrap;
import com.mover.twswy.TestSupport;
import com.mover.twswy.standin.AccountServer;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.entrance.EfunTwuiEntrance;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine: an activity handed to NativeManager, the messages it gets back, and the
 * bridge calls in the order a game makes them.
 */
public abstract class OneSdkTestBase extends TestSupport {
    static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":12,\"serverId\":\"s1\","
            + "\"serverName\":\"S One\",\"roleCTime\":1500000000,\"loginTime\":\"100\",\"lastLogoutTime\":\"90\","
            + "\"registerTime\":\"1400000000\",\"vipLevel\":3}";

    protected Activity activity;
    protected final List<JSONObject> messages = new ArrayList<>();

    @Before
    public void setUpEngine() throws Exception {
        AccountServer.ensureStarted();
        SplashUtil.hideTransitionDialog();
        // The channel keeps the last login and role for the process; each test starts logged out.
        for (String name : new String[]{"mEfunUserId", "mRoleInfo"}) {
            Field field = EfunSdkManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(EfunSdkManager.getInstance(), null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeManager.setActivity(activity);
        NativeManager.setMessageListener(message -> {
            try {
                messages.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(message, e);
            }
        });
    }

    /** Answers still on their way are waited for and handled here, so none reaches a later test. */
    @Override
    public void settle() throws Exception {
        super.settle();
        SplashUtil.hideTransitionDialog();
        NativeManager.setMessageListener(null);
    }

    /** The last message with this msgkey, or null. */
    protected JSONObject message(String key) {
        JSONObject found = null;
        for (JSONObject m : messages) {
            if (key.equals(m.optString("msgkey"))) {
                found = m;
            }
        }
        return found;
    }

    /** Runs main-thread work (and waits for the server's answers) until a message with key comes. */
    protected JSONObject await(String key) throws InterruptedException {
        for (int i = 0; i < 250 && message(key) == null; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return message(key);
    }

    protected void init() {
        OneSDKWrap.init("{\"isHideSplash\":true}");
    }

    /** A login the login page finished for user 7. */
    protected void login() {
        OneSDKWrap.login("{}");
        LoginParameters params = new LoginParameters();
        params.setUserId("7");
        params.setSign("sign7");
        params.setTimestamp(1234L);
        EfunTwuiEntrance.loginSucceed(activity.getApplicationContext(), params);
    }

    protected void loginAndEnterGame() {
        init();
        login();
        OneSDKWrap.enterGame(ROLE);
        idle();
    }

    protected static String pay(int payType, boolean withRole) throws Exception {
        JSONObject pay = new JSONObject("{\"roleId\":\"r1\",\"callBackStr\":\"cb\",\"money\":6,\"moreCharge\":0,"
                + "\"productName\":\"Gems\",\"rate\":10,\"gameGold\":\"60\",\"goodsId\":\"g1\",\"outOrderNo\":\"O-1\","
                + "\"coinsAmount\":60,\"zoneId\":\"s1\",\"platformGoodsId\":\"pg1\"}");
        pay.put("payType", payType);
        if (withRole) {
            JSONObject role = new JSONObject(ROLE);
            for (java.util.Iterator<String> it = role.keys(); it.hasNext(); ) {
                String k = it.next();
                pay.put(k, role.get(k));
            }
        }
        return pay.toString();
    }
}
