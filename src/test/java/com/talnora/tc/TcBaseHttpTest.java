/*
 * Runs the retrieve, change-password and bind presenters against AccountServer over real HTTP.
 * Page is their view, recording toasts, hideLoading calls, phone areas and the thread each answer
 * came on. Before a presenter is made, useLoginDomains writes the preferred and spare login
 * domains into Efun.db, so each test picks where the requests go: a closed port, an AccountServer
 * path, or a page that is not JSON. Each test starts one request, awaits the first answer on the
 * view, and compares it with the time-out text from resources.
 */
package com.talnora.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.mover.twswy.TestSupport;
import com.mover.twswy.standin.AccountServer;
import com.talnora.core.db.EfunDatabase;
import com.talnora.tc.modules.bind.BindContract;
import com.talnora.tc.modules.bind.BindPresenter;
import com.talnora.tc.modules.change.ChangeContract;
import com.talnora.tc.modules.change.ChangePasswordPresenter;
import com.talnora.tc.modules.retrievepass.RetrieveContract;
import com.talnora.tc.modules.retrievepass.RetrievePassPresenter;
import com.talnora.tc.network.been.PhoneAreaResponse;
import com.talnora.tc.network.been.UserAuthMsgResponse;
import com.talnora.tc.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter requests through HttpRequestClient against the server stand-in: the spare domain
 * after a dead preferred one, the time-out when both are dead, parsed answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TcBaseHttpTest extends TestSupport {

    /**
     * Nothing listens on port 1 of the loopback address, so a connection attempt there fails.
     */
    private static final String DEAD = "http://127.0.0.1:1/";
    /**
     * The address of AccountServer on this machine.
     */
    private static final String SERVER = "http://127.0.0.1:" + AccountServer.PORT + "/";

    private Activity activity;
    private Page page;

    @Before
    public void setUp() {
        AccountServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new Page(activity);
    }

    @Test
    public void retrieveCheckFallsBackToSpareDomainAndShowsServerMessage() throws Exception {
        // The preferred domain is dead and the spare one answers.
        useLoginDomains(DEAD + "login/", SERVER + "login-spare/");
        RetrievePassPresenter presenter = new RetrievePassPresenter();
        presenter.attachView(page);

        presenter.checkBindState("nobody" + System.nanoTime());
        await(() -> !page.toasts.isEmpty());

        String timeOut = ResourceUtil.getString(activity, "e_twui4_t_time_out");
        assertFalse(page.toasts.get(0).isEmpty());
        // A non-empty toast that differs from the time-out text shows the spare domain answered
        // and its message reached the view.
        assertFalse(timeOut.equals(page.toasts.get(0)));
        // The loading indicator is hidden once, even though the first domain failed before the
        // spare one answered.
        assertEquals(1, page.hidden);
        // The toast arrived on the main looper's thread, not the thread the request ran on.
        assertSame(Looper.getMainLooper().getThread(), page.answerThread);
    }

    @Test
    public void bothDomainsDeadIsReportedAsTimeOut() throws Exception {
        // With both domains dead, the request ends in the time-out toast, and hideLoading is still
        // called exactly once.
        useLoginDomains(DEAD + "login/", DEAD + "login-spare/");
        RetrievePassPresenter presenter = new RetrievePassPresenter();
        presenter.attachView(page);

        presenter.getVerificationCode("anyone1", "1");
        await(() -> !page.toasts.isEmpty());

        assertEquals(ResourceUtil.getString(activity, "e_twui4_t_time_out"), page.toasts.get(0));
        assertEquals(1, page.hidden);
    }

    @Test
    public void anAnswerThatIsNotJsonIsReportedAsTimeOut() throws Exception {
        // An HTML page where the login domain should answer, as a portal or proxy gives.
        useLoginDomains(SERVER + "site/", SERVER + "site/");
        ChangePasswordPresenter presenter = new ChangePasswordPresenter();
        presenter.attachView(page);

        presenter.change("player01", "secret1", "secret22", "secret22");
        await(() -> !page.toasts.isEmpty());

        // An answer that cannot be parsed as JSON is shown as the time-out text.
        assertEquals(ResourceUtil.getString(activity, "e_twui4_t_time_out"), page.toasts.get(0));
    }

    @Test
    public void detachedPageGetsNoAnswer() throws Exception {
        useLoginDomains(SERVER + "login/", SERVER + "login-spare/");
        RetrievePassPresenter detached = new RetrievePassPresenter();
        detached.attachView(page);
        Page other = new Page(activity);
        RetrievePassPresenter attached = new RetrievePassPresenter();
        attached.attachView(other);

        // The first presenter is detached right after its request is sent. The second presenter's
        // request then serves as a marker: once its toast arrives and settle() has run, the first
        // answer has had the same time to be handled.
        detached.checkBindState("nobody" + System.nanoTime());
        detached.detachView();
        attached.checkBindState("nobody" + System.nanoTime());
        await(() -> !other.toasts.isEmpty());
        // Both answers have come and been handled.
        settle();

        // The detached page got no toast and no hideLoading call.
        assertTrue(page.toasts.isEmpty());
        assertEquals(0, page.hidden);
    }

    @Test
    public void phoneAreasAreParsedFromThePlatformDomain() throws Exception {
        // No login domains are set here; checkPhoneArea takes its areas from the platform domain.
        BindPresenter presenter = new BindPresenter();
        presenter.attachView(page);

        presenter.checkPhoneArea();
        await(() -> page.areas != null);

        assertFalse(page.areas.getHot().isEmpty());
        // The full list is at least as long as the hot list.
        assertTrue(page.areas.getAll().size() >= page.areas.getHot().size());
        PhoneAreaResponse.Area first = page.areas.getHot().get(0);
        assertFalse(first.getAreaCode().isEmpty());
        assertNotNull(first.getAreaName());
        assertSame(Looper.getMainLooper().getThread(), page.answerThread);
    }

    /** Domains as the dynamic-URL answer would have stored them; DomainHelper prefers these. */
    private void useLoginDomains(String preferred, String spare) {
        // Both domains go into Efun.db under EFUN_DYNAMIC_URL as one JSON string with two keys.
        EfunDatabase.saveSimpleInfo(activity, "Efun.db", "EFUN_DYNAMIC_URL",
                "{\"efunLoginPreferredUrl\":\"" + preferred + "\",\"efunLoginSpareUrl\":\"" + spare + "\"}");
    }

    /**
     * One view for all three contracts. Only toast, hideLoading and setPhoneArea record anything;
     * the other callbacks are left empty.
     */
    static class Page implements RetrieveContract.View, BindContract.View, ChangeContract.View {
        final Activity activity;
        final List<String> toasts = new ArrayList<>();
        int hidden;
        PhoneAreaResponse areas;
        Thread answerThread;

        Page(Activity activity) {
            this.activity = activity;
        }

        /**
         * Stores the calling thread before the message, so tests can check that answers are
         * delivered on the main thread.
         */
        @Override public void toast(CharSequence msg) { answerThread = Thread.currentThread(); toasts.add(String.valueOf(msg)); }
        @Override public void showLoading() { }
        /**
         * Counts the calls so tests can check the loading indicator was closed exactly once per
         * request.
         */
        @Override public boolean hideLoading() { hidden++; return true; }
        @Override public Activity getAty() { return activity; }
        @Override public void handleBindState(UserAuthMsgResponse response) { }
        @Override public void toastVerificationCode() { }
        @Override public void changeSucceed(String account, String password) { }
        @Override public void setPhoneArea(PhoneAreaResponse response) { answerThread = Thread.currentThread(); areas = response; }
        @Override public void hasBind(String type, String contact) { }
        @Override public void getVerificationCodeSucceed() { }
        @Override public void bindSucceed(String message) { }
    }
}
