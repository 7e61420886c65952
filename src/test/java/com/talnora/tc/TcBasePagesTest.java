/*
 * Opens the login pages the way a game does. setUp calls EfunTwuiEntrance.startLogin on a plain
 * activity, takes the Intent it started, checks that it targets PageContainer and builds that
 * activity from it, so each test works on a live PageContainer with the home page showing.
 * Finished logins and cancels reach reported through the login listener. show pushes a
 * BaseFragment onto the container's back stack under its flag and runs the transaction at once;
 * the back-navigation and code-button tests build on it.
 */
package com.talnora.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.mover.twswy.TestSupport;
import com.mover.twswy.standin.AccountServer;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.retrievepass.RetrieveFragment;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.widget.VerificationCodeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The login pages as efunLogin opens them: the listener hears how they end, BaseFragment moves
 * between pages, and the retrieve page's code button counts down.
 */
@RunWith(RobolectricTestRunner.class)
public class TcBasePagesTest extends TestSupport {

    /**
     * Holds each LoginParameters the login listener got, in arrival order.
     */
    private final List<LoginParameters> reported = new ArrayList<>();
    private PageContainer page;

    @Before
    public void setUp() {
        AccountServer.ensureStarted();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EfunTwuiEntrance.startLogin(game, new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters params) {
                reported.add(params);
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(PageContainer.class.getName(), started.getComponent().getClassName());
        // The container is built from the very Intent startLogin sent, so it gets whatever extras
        // that Intent carries.
        page = Robolectric.buildActivity(PageContainer.class, started).setup().get();
        idle();
    }

    @Test
    public void backOnHomeReportsCancel() {
        // Back on the home page ends the flow: one report with code "1101", and the container
        // finishes.
        page.onBackPressed();

        assertEquals(1, reported.size());
        assertEquals("1101", reported.get(0).getCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginSucceedFinishesThePageAndReportsTheLogin() {
        LoginParameters params = new LoginParameters();
        params.setUserId("10001");
        params.setSign("sign");
        params.setLoginType("mac");
        // A code set before loginSucceed is reported as given; a login with no code, as in the
        // accounts test, is reported with "1000".
        params.setCode("1006");

        EfunTwuiEntrance.loginSucceed(page, params);

        assertTrue(page.isFinishing());
        assertEquals(1, reported.size());
        assertEquals("1006", reported.get(0).getCode());
        assertEquals("10001", reported.get(0).getUserId());
    }

    @Test
    public void backFromLoginReturnsToTheHomePageBelow() {
        show(new LoginFragment());
        FragmentManager manager = page.getSupportFragmentManager();
        // Two entries: the home page already on the back stack and the login page just pushed.
        assertEquals(2, manager.getBackStackEntryCount());

        View login = manager.findFragmentByTag(LoginFragment.FLAG).getView();
        // The back view inside the login page's title bar is clicked, not the system back key.
        login.findViewById(R.id.login_title).findViewById(R.id.back).performClick();
        idle();

        // One entry is popped, the home page is visible again, and nothing is reported, because
        // going back a page does not end the login flow.
        assertEquals(1, manager.getBackStackEntryCount());
        assertTrue(manager.findFragmentByTag("Flag_Home").isVisible());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void codeButtonCountsDownEvenAcrossReopening() {
        VerificationCodeButton button = showRetrieve();
        // The button's first label is kept so the end of the countdown can be checked against it.
        CharSequence label = button.getText();
        button.performClick();
        idle();

        assertFalse(button.isEnabled());
        // The countdown starts at 60.
        assertTrue(button.getText().toString().startsWith("60"));

        // 20 seconds on, 60 - 20 = 40, so the label starts with "4" and the button stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(button.getText().toString().startsWith("4"));
        assertFalse(button.isEnabled());

        VerificationCodeButton reopened = showRetrieve();
        // A new RetrieveFragment shows its button still disabled, so the countdown lives on after
        // the page it started on.
        assertFalse(reopened.isEnabled());

        // 61 more seconds, 81 in all, takes the countdown past 60; the button is enabled again and
        // shows its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(reopened.isEnabled());
        assertEquals(label.toString(), reopened.getText().toString());
    }

    private VerificationCodeButton showRetrieve() {
        Bundle args = new Bundle();
        args.putString(RetrieveFragment.BUNDLE_KEY_ACCOUNT, "player01");
        args.putString(RetrieveFragment.BUNDLE_KEY_TYPE, RetrieveFragment.BUNDLE_VALUE_PHONE);
        args.putString(RetrieveFragment.BUNDLE_KEY_CONTENT, "0912345678");
        RetrieveFragment fragment = new RetrieveFragment();
        fragment.setArguments(args);
        show(fragment);
        // The code button sits inside the retrieve_verification view, so it is found in two steps.
        return fragment.getView().findViewById(R.id.retrieve_verification).findViewById(R.id.verification_btn);
    }

    /**
     * Replaces the content of frame_layout with the fragment under its flag and adds the step to
     * the back stack under the same flag. executePendingTransactions then runs it at once, so the
     * fragment's view exists when show returns.
     */
    private void show(BaseFragment fragment) {
        page.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout, fragment, fragment.getFlag())
                .addToBackStack(fragment.getFlag())
                .commit();
        page.getSupportFragmentManager().executePendingTransactions();
        idle();
    }
}
