/*
 * Checks how DataHelper keeps remembered accounts and the auto-login flag, using the application
 * context under Robolectric. setUp opens the login flow with EfunTwuiEntrance.startLogin, passing
 * a listener that collects every finished login in reported, so a later loginSucceed has someone
 * to report to. The tests then call DataHelper and loginSucceed directly and read back what was
 * stored.
 */
package com.talnora.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.tc.bean.AccountInfoEntity;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembered accounts and the auto-login record, as DataHelper keeps them through SPUtil and a
 * finished login leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class TcBaseAccountsTest {

    private Context context;
    /**
     * Holds each LoginParameters the login listener got, in arrival order.
     */
    private final List<LoginParameters> reported = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EfunTwuiEntrance.startLogin(game, new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters params) {
                reported.add(params);
            }
        });
    }

    @Test
    public void rememberedAccountsKeepThreeNewestFirstStoredEncrypted() {
        DataHelper.saveAccountInfo(context, "player01", "secret01", true);
        DataHelper.saveAccountInfo(context, "player02", "", false);
        DataHelper.saveAccountInfo(context, "player03", "secret03", true);
        DataHelper.saveAccountInfo(context, "player01", "secret11", true);
        DataHelper.saveAccountInfo(context, "player04", "secret04", true);

        List<AccountInfoEntity> accounts = DataHelper.getRecentlyAccountInfo(context);
        assertEquals(3, accounts.size());
        assertEquals("player04", accounts.get(0).getAccount());
        assertEquals("player01", accounts.get(1).getAccount());
        assertEquals("secret11", accounts.get(1).getPassword());
        assertEquals("player03", accounts.get(2).getAccount());
        // The last password belongs to the newest account, player04.
        assertEquals("secret04", DataHelper.getLastPassword(context));
        // The raw stored value holds none of the plain-text passwords.
        assertFalse(SPUtil.get(context, "RECENTLY_ACCOUNT_INFO").contains("secret"));

        DataHelper.deleteAccountInfo(context, "player04");
        DataHelper.deleteAccountInfo(context, "player01");
        DataHelper.deleteAccountInfo(context, "player03");
        // Once every listed account is deleted, the list is empty and the last account reads as
        // "".
        assertTrue(DataHelper.getRecentlyAccountInfo(context).isEmpty());
        assertEquals("", DataHelper.getLastAccount(context));
    }

    @Test
    public void finishedLoginIsReportedAndOffersAutoLoginOnce() {
        DataHelper.saveAccountInfo(context, "player01", "secret01", true);
        LoginParameters params = efunLogin();

        EfunTwuiEntrance.loginSucceed(context, params);

        // loginSucceed reports to the listener set up in setUp; these parameters carry no code,
        // and the report comes back with "1000".
        assertEquals(1, reported.size());
        assertEquals("1000", reported.get(0).getCode());
        assertEquals("efun", DataHelper.getAutoLoginType(context));
        assertTrue(DataHelper.isAutoLogin(context));
        // The first read is true and the second false, so reading the flag uses it up.
        assertFalse(DataHelper.isAutoLogin(context));
    }

    @Test
    public void accountLoginWithoutRememberedPasswordIsNotAutoLoggedIn() {
        // The account is saved with no password and no remember flag, so the login that follows
        // leaves auto-login off.
        DataHelper.saveAccountInfo(context, "player01", "", false);

        EfunTwuiEntrance.loginSucceed(context, efunLogin());

        assertFalse(DataHelper.isAutoLogin(context));
    }

    private static LoginParameters efunLogin() {
        LoginParameters params = new LoginParameters();
        params.setUserId("10001");
        params.setSign("sign");
        params.setTimestamp(1234L);
        params.setLoginType("efun");
        params.setUserIconUrl("http://127.0.0.1/icon.png");
        return params;
    }
}
