package com.talnora.core;

import static com.talnora.core.EfunCoreTestSupport.await;
import static com.talnora.core.EfunCoreTestSupport.newAccountName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.mover.twswy.standin.AccountServer;
import com.talnora.core.callback.EfunHttpRequestCallback;
import com.talnora.core.cipher.EfunCipher;
import com.talnora.core.http.EfunHttpRequest;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.execute.EfunUserLoginCmd;
import com.talnora.platform.login.comm.jnibridge.CCJ;
import com.talnora.tc.managers.ActivationHelper;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.InitializationHelper;
import com.talnora.tc.modules.change.ChangePasswordPresenter;
import com.talnora.tc.modules.login.LoginPresenter;
import com.talnora.tc.modules.register.RegisterPresenter;
import com.talnora.tc.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the account jobs rest on: domains, answers without a server, stored-data cipher,
 * password change codes, switch sections and the activation switch.
 */
@RunWith(RobolectricTestRunner.class)
public class EfunCoreRulesTest {

    /**
     * The tests expect nothing to answer at this address, so any request sent here fails.
     */
    private static final String DEAD = "http://127.0.0.1:1/";

    private Activity activity;

    @Before
    public void setUp() {
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CCJ.setContext(activity);
    }

    /**
     * Posts to area/listHotAndAllArea.shtml with the given preferred and spare domains. The
     * reference stays null until a callback runs. It then holds the body on success or the word
     * failed on failure, so tests await it becoming non-null.
     */
    private AtomicReference<String> request(String preferred, String spare) {
        final AtomicReference<String> answer = new AtomicReference<>();
        new EfunHttpRequest.Builder().url(preferred, spare, "area/listHotAndAllArea.shtml")
                .param("language", "zh_TW").context(activity)
                .requestType(EfunHttpRequest.RequestType.post).postJson(false)
                .callback(String.class, new EfunHttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        answer.set(result);
                    }

                    @Override
                    public void onFailed(String error) {
                        answer.set("failed");
                    }
                }).build().execute();
        return answer;
    }

    @Test
    public void requestFallsBackToSpareDomainAndFailsWhenNeitherAnswers() throws Exception {
        String platform = EfunDynamicUrl.getDynamicUrl(activity, "efunPlatformPreferredUrl");
        AtomicReference<String> spare = request(DEAD, platform);
        await(() -> spare.get() != null);
        assertTrue(spare.get(), spare.get().contains("\"areaCode\":\"886\""));

        // With both domains dead, onFailed runs and the answer becomes failed.
        AtomicReference<String> none = request(DEAD, DEAD);
        await(() -> none.get() != null);
        assertEquals("failed", none.get());
    }

    @Test
    public void commandWithoutServerStillCallsBackWithNoResponse() throws Exception {
        // Both domains are set to DEAD. The callback still fires and getResponse stays null, so
        // callers of a command must handle a missing response.
        EfunUserLoginCmd cmd = new EfunUserLoginCmd(activity, "a123456", "secret", "", "");
        cmd.setPreferredUrl(DEAD);
        cmd.setSpareUrl(DEAD);
        final boolean[] called = new boolean[1];
        cmd.setCallback(command -> called[0] = true);
        EfunCommandExecute.getInstance().asynExecute(activity, cmd);
        await(() -> called[0]);
        assertNull(cmd.getResponse());
    }

    @Test
    public void cipherRoundTripsAndStoredAccountsAreNotPlain() {
        String secret = "pässwörd 密碼 123";
        // Encrypting the same text twice gives different cipher text, yet the first one decrypts
        // back to the original, non-ASCII characters included.
        String first = EfunCipher.encryptEfunData(secret);
        assertNotEquals(secret, first);
        assertNotEquals(first, EfunCipher.encryptEfunData(secret));
        assertEquals(secret, EfunCipher.decryptEfunData(first));
        // Empty input and text that is not cipher text both decrypt to an empty string instead of
        // throwing.
        assertEquals("", EfunCipher.decryptEfunData(""));
        assertEquals("", EfunCipher.decryptEfunData("not cipher text"));

        // With rememberPwd true, the raw preference holds the rememberPwd key but neither the name
        // nor the password in plain text. getLastPassword still decrypts the password back.
        DataHelper.saveAccountInfo(activity, "player01", "hunter22", true);
        String stored = SPUtil.get(activity, "RECENTLY_ACCOUNT_INFO");
        assertTrue(stored.contains("rememberPwd"));
        assertFalse(stored.contains("hunter22"));
        assertFalse(stored.contains("player01"));
        assertEquals("hunter22", DataHelper.getLastPassword(activity));
    }

    @Test
    public void changePasswordNeedsOldPasswordAndNewOneLogsIn() throws Exception {
        // Registers a fresh account whose starting password is secret123.
        String account = newAccountName();
        EfunCoreTestSupport.RecordingView reg = new EfunCoreTestSupport.RecordingView(activity);
        RegisterPresenter register = new RegisterPresenter();
        register.attachView(reg);
        register.register(account, "secret123");
        await(reg::answered);

        ChangePasswordPresenter change = new ChangePasswordPresenter();
        EfunCoreTestSupport.RecordingView wrong = new EfunCoreTestSupport.RecordingView(activity);
        change.attachView(wrong);
        change.change(account, "nope1234", "fresh456", "fresh456");
        await(wrong::answered);
        assertEquals("帳號或舊密碼錯誤", wrong.toasts.get(0));

        EfunCoreTestSupport.RecordingView right = new EfunCoreTestSupport.RecordingView(activity);
        change.attachView(right);
        // The same presenter is attached to a new view. The right old password makes changeSucceed
        // record fresh456, and fresh456 is also saved as the last password.
        change.change(account, "secret123", "fresh456", "fresh456");
        await(right::answered);
        assertEquals("fresh456", right.changedPassword);
        assertEquals("fresh456", DataHelper.getLastPassword(activity));

        EfunCoreTestSupport.RecordingView login = new EfunCoreTestSupport.RecordingView(activity);
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(login);
        // Logging in with the new password returns the registered user id, so the change reached
        // the server.
        presenter.login(account, "fresh456");
        await(login::answered);
        assertEquals(reg.succeeded.getUserId(), login.succeeded.getUserId());
    }

    @Test
    public void switchSectionsAreHandledOneByOne() throws Exception {
        // Values saved beforehand let the test tell cleared, kept and replaced fields apart.
        DataHelper.saveAnnouncementUrl(activity, "http://old/notice");
        DataHelper.saveManageFacebookWebsite(activity, "http://old/fb");
        AccountServer.setSwitch("notice", "");
        AccountServer.setSwitch("management", "{\"officialWebsite\":{\"url\":\"{base}site/official.shtml\"}}");
        try {
            InitializationHelper.initSwitchData(activity);
            await(() -> !DataHelper.getProtocolUrl(activity).isEmpty());
            // An empty notice section clears the announcement URL. The missing fbWebsite entry
            // leaves the old value, and the present officialWebsite entry replaces its value.
            assertEquals("", DataHelper.getAnnouncementUrl(activity));
            assertEquals("http://old/fb", DataHelper.getManageFacebookWebsite(activity));
            assertEquals("http://127.0.0.1:28416/site/official.shtml", DataHelper.getManageOfficialWebsite(activity));
        } finally {
            AccountServer.setSwitch("notice", "{\"gameUrl\":\"{base}notice/index.shtml\"}");
            AccountServer.setSwitch("management", "{\"officialWebsite\":{\"url\":\"{base}site/official.shtml\"},"
                    + "\"fbWebsite\":{\"url\":\"{base}site/facebook.shtml\"},\"bahaWebsite\":{\"url\":\"{base}site/baha.shtml\"}}");
        }
    }

    @Test
    public void activationSwitchMakesAnUnactivatedDeviceNeedACode() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d" + System.nanoTime());
        AccountServer.setActivationRequired(true);
        try {
            InitializationHelper.initDynamicDomain(activity);
            // The need for activation is awaited because initDynamicDomain's answer is applied
            // only when the looper runs. The saved url bean then has the qxdl switch on.
            await(() -> ActivationHelper.isNeedActivation(activity));
            assertTrue(EfunDynamicUrl.getUrlBean(activity).isQxdlSwitch());
        } finally {
            // Switched off again, so the other tests' devices need no code.
            AccountServer.setActivationRequired(false);
        }
    }
}
