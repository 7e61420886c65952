package com.talnora.core;

import static com.talnora.core.EfunCoreTestSupport.await;
import static com.talnora.core.EfunCoreTestSupport.newAccountName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mover.twswy.standin.AccountServer;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.platform.login.comm.jnibridge.CCJ;
import com.talnora.tc.managers.ActivationHelper;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.managers.InitializationHelper;
import com.talnora.tc.modules.home.HomePresenter;
import com.talnora.tc.modules.login.LoginPresenter;
import com.talnora.tc.modules.register.RegisterPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account jobs as the login pages run them: presenters and init helpers against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EfunCoreJobsTest {

    private Activity activity;

    @Before
    public void setUp() {
        AccountServer.ensureStarted();
        // setup() takes the bare Activity through create, start and resume, so presenters and
        // helpers get a live context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CCJ gets this test's activity before any presenter is built, so the jobs below run with
        // it.
        CCJ.setContext(activity);
    }

    /**
     * Runs one registration and blocks until the view records a success, a password change or a
     * toast. The returned view holds whichever of these came.
     */
    private EfunCoreTestSupport.RecordingView register(String account, String password) throws Exception {
        final EfunCoreTestSupport.RecordingView view = new EfunCoreTestSupport.RecordingView(activity);
        RegisterPresenter presenter = new RegisterPresenter();
        presenter.attachView(view);
        presenter.register(account, password);
        // await fails the test with an AssertionError after about 30 seconds without an answer,
        // rather than hanging.
        await(view::answered);
        return view;
    }

    /**
     * Follows the same steps as register, with LoginPresenter. Each call gets a fresh presenter
     * and view, so each answer is recorded on its own view.
     */
    private EfunCoreTestSupport.RecordingView login(String account, String password) throws Exception {
        final EfunCoreTestSupport.RecordingView view = new EfunCoreTestSupport.RecordingView(activity);
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(view);
        presenter.login(account, password);
        await(view::answered);
        return view;
    }

    @Test
    public void registerNewAccountLogsInAndTakenOneShowsServerMessage() throws Exception {
        String account = newAccountName();
        // A new name registers and logs in at once: code 1000, login type efun, a user id, a
        // positive timestamp, and the name saved as the last account.
        EfunCoreTestSupport.RecordingView first = register(account, "secret123");
        assertEquals("1000", first.succeeded.getCode());
        assertEquals("efun", first.succeeded.getLoginType());
        assertNotNull(first.succeeded.getUserId());
        assertTrue(first.succeeded.getTimestamp() > 0);
        assertEquals(account, DataHelper.getLastAccount(activity));

        EfunCoreTestSupport.RecordingView again = register(account, "other123");
        assertNull(again.succeeded);
        assertEquals("帳號已存在", again.toasts.get(0));
    }

    @Test
    public void loginWithRightPasswordSucceedsAndWrongOneShowsServerMessage() throws Exception {
        String account = newAccountName();
        // Registers first so the login has an account. The user id is kept to check that the login
        // returns the same user.
        String userId = register(account, "secret123").succeeded.getUserId();

        EfunCoreTestSupport.RecordingView right = login(account, "secret123");
        assertEquals("1000", right.succeeded.getCode());
        assertEquals(userId, right.succeeded.getUserId());
        assertFalse(right.succeeded.getSign().isEmpty());

        EfunCoreTestSupport.RecordingView wrong = login(account, "secret124");
        assertNull(wrong.succeeded);
        assertEquals("帳號或密碼錯誤", wrong.toasts.get(0));
    }

    @Test
    public void guestLoginCreatesAccountThenFindsIt() throws Exception {
        // Clears the device id held by EfunLocalUtil, so the first guest login below is answered
        // with 1006 and creates the account.
        EfunLocalUtil.efun_uuid = "";
        HomePresenter presenter = new HomePresenter();
        EfunCoreTestSupport.RecordingView first = new EfunCoreTestSupport.RecordingView(activity);
        presenter.attachView(first);
        presenter.macLogin();
        await(first::answered);
        assertEquals("1006", first.succeeded.getCode());
        assertEquals("mac", first.succeeded.getLoginType());

        EfunCoreTestSupport.RecordingView second = new EfunCoreTestSupport.RecordingView(activity);
        presenter.attachView(second);
        presenter.macLogin();
        await(second::answered);
        // The second guest login on the same presenter answers 1000 with the same user id, and
        // thirdPlateId equals the device id that getEfunUUid now gives.
        assertEquals("1000", second.succeeded.getCode());
        assertEquals(first.succeeded.getUserId(), second.succeeded.getUserId());
        assertEquals(EfunLocalUtil.getEfunUUid(activity), second.succeeded.getThirdPlateId());
    }

    @Test
    public void startInitStoresDynamicDomainsAndSwitchSettings() throws Exception {
        // Nothing is saved before init, so the await below can only end once initDynamicDomain has
        // stored the url bean.
        assertNull(EfunDynamicUrl.getUrlBean(activity));
        InitializationHelper.initDynamicDomain(activity);
        await(() -> EfunDynamicUrl.getUrlBean(activity) != null);
        assertEquals("http://127.0.0.1:28416/login-spare/", DomainHelper.getLoginSpareUrl(activity));
        assertEquals("http://127.0.0.1:28416/service/", DomainHelper.getCustomerServiceUrl(activity, ""));
        assertFalse(ActivationHelper.isNeedActivation(activity));

        // Switch data counts as arrived once the protocol URL is non-empty; the other saved fields
        // are checked after that.
        InitializationHelper.initSwitchData(activity);
        await(() -> !DataHelper.getProtocolUrl(activity).isEmpty());
        assertEquals("http://127.0.0.1:28416/notice/index.shtml", DataHelper.getAnnouncementUrl(activity));
        assertEquals("http://127.0.0.1:28416/site/official.shtml", DataHelper.getManageOfficialWebsite(activity));
        assertEquals("service@twswy.local", DataHelper.getCustomServiceInfo(activity).getEmail());
    }
}
