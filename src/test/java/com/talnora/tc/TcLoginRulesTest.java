/*
 * Checks the rules around the login pages with the same TcLoginSteps helpers. These are field
 * checks that stop before any request, leaving the auto-login page, failed automatic logins, the
 * steps retrieving a password asks for, the page's toast timer and third-party sign-ins cut short.
 * A rule holds when a given toast text shows and the reported list stays empty, meaning no login
 * went back to the game.
 */
package com.talnora.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.autologin.AutoLoginFragment;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.register.RegisterFragment;
import com.talnora.tc.modules.retrievepass.ConfirmAccountFragment;
import com.talnora.tc.modules.retrievepass.RetrieveFragment;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.BahaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the login jobs rest on: field checks before any request, the auto-login switch, a
 * failed auto-login in both of its forms, what retrieving a password needs, toasts, and
 * third-party sign-ins that end without a login.
 */
@RunWith(RobolectricTestRunner.class)
public class TcLoginRulesTest extends TcLoginSteps {

    @Test
    public void emptyOrMalformedFieldsAreToldBeforeAnyRequest() {
        start();
        click(homeButtons().get(0));
        // Confirm with both fields empty is refused on the page itself.
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        assertEquals(text(R.string.e_twui4_t_account_pass_empty), toastText());

        // Back returns to home so the register button can be tapped.
        page.onBackPressed();
        idle();
        click(homeButtons().get(1));
        // Each row holds an account, a password and the toast expected for them; every row must be
        // refused before a request.
        String[][] cases = {
                {"a1234", "secret1", text(R.string.e_twui4_t_account_format)},
                {"1abcdef", "secret1", text(R.string.e_twui4_t_account_format)},
                {"Mover123", "secret1", text(R.string.e_twui4_t_account_format2)},
                {"player01", "12345", text(R.string.e_twui4_t_password_format)},
                {"player01", "", text(R.string.e_twui4_t_account_pass_empty)},
        };
        for (String[] c : cases) {
            // type overwrites both fields on each pass, so one row does not carry into the next.
            type(find(RegisterFragment.FLAG, R.id.register_account), c[0]);
            type(find(RegisterFragment.FLAG, R.id.register_password), c[1]);
            click(find(RegisterFragment.FLAG, R.id.register_confirm));
            // The account and password pair is the assertion message, naming the row that broke.
            assertEquals(c[0] + "/" + c[1], c[2], toastText());
        }
        // No progress dialog means no request was started for any row.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(reported.isEmpty());
    }

    @Test
    public void switchingAccountOnTheAutoLoginPageStopsTheCountDown() {
        returning("player01", "secret1");
        start();
        // With a remembered password, the right link on this page reads as change password.
        TextView change = (TextView) find(AutoLoginFragment.FLAG, R.id.auto_right);
        assertEquals(text(R.string.e_twui4_change_password), change.getText().toString());

        // The left link switches account: the page goes home and the countdown must stop.
        click(find(AutoLoginFragment.FLAG, R.id.auto_left));
        assertTrue(showing(HomeFragment.FLAG));
        // Even after six seconds pass, no login starts.
        wait(6);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(reported.isEmpty());
    }

    @Test
    public void failedAutoLoginFromThePageGoesHomeWithTheServerMessage() throws Exception {
        String name = register("secret1", "");
        // The saved password is wrong, so the server refuses the automatic login.
        returning(name, "wrong99");
        start();
        // Tapping the instant button logs in without waiting for the countdown.
        click(find(AutoLoginFragment.FLAG, R.id.auto_instantly));
        await(() -> showing(HomeFragment.FLAG));

        assertEquals("帳號或密碼錯誤", toastText());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void failedSilentLoginBuildsTheHomePageWithTheServerMessage() throws Exception {
        String name = register("secret1", "");
        returning(name, "wrong99");
        // With the switch saved as 1, the login runs without a page, and home is built only after
        // it fails.
        DataHelper.saveAutoLoginPopup(app, "1");
        start();
        await(() -> showing(HomeFragment.FLAG));

        assertEquals("帳號或密碼錯誤", toastText());
        // Later toasts show on the rebuilt page too.
        click(homeButtons().get(0));
        type(find(LoginFragment.FLAG, R.id.login_password), "");
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        assertEquals(text(R.string.e_twui4_t_account_pass_empty), toastText());
        assertTrue(reported.isEmpty());
    }

    @Test
    public void retrieveNeedsABoundContactACodeAndMatchingPasswords() throws Exception {
        // The account has a phone bound but no email.
        String name = register("secret1", "0912345678");
        start();
        click(homeButtons().get(0));
        type(find(LoginFragment.FLAG, R.id.login_account), name);
        click(find(LoginFragment.FLAG, R.id.login_retrieve));
        // Choosing email fails on the server and keeps the confirm page in place.
        click(find(ConfirmAccountFragment.FLAG, R.id.retrieve_email));
        click(find(ConfirmAccountFragment.FLAG, R.id.retrieve_next_step));
        await(() -> !toastText().isEmpty());
        assertEquals(text(R.string.e_twui4_t_email_not_band), toastText());
        assertTrue(fragment(ConfirmAccountFragment.FLAG) instanceof ConfirmAccountFragment);

        click(find(ConfirmAccountFragment.FLAG, R.id.retrieve_phone));
        click(find(ConfirmAccountFragment.FLAG, R.id.retrieve_next_step));
        await(() -> fragment(RetrieveFragment.FLAG) instanceof RetrieveFragment);
        type(find(RetrieveFragment.FLAG, R.id.retrieve_password), "secret9");
        type(find(RetrieveFragment.FLAG, R.id.retrieve_password_again), "secret9");
        click(find(RetrieveFragment.FLAG, R.id.retrieve_confirm));
        // An empty verification code is refused first.
        assertEquals(text(R.string.e_twui4_t_verify_empty), toastText());

        type(find(RetrieveFragment.FLAG, R.id.retrieve_verification), "123456");
        // Once a code is given, different passwords are refused and the page stays.
        type(find(RetrieveFragment.FLAG, R.id.retrieve_password_again), "secret8");
        click(find(RetrieveFragment.FLAG, R.id.retrieve_confirm));
        assertEquals(text(R.string.e_twui4_t_password_equal), toastText());
        assertTrue(fragment(RetrieveFragment.FLAG).isVisible());
    }

    @Test
    public void aToastCallbackRunsOnceThoughTheSameTimerIsResumedOrFollowed() {
        ActivityController<PageContainer> controller = startControlled();
        int[] calls = {0};
        // The callback counts into a one-element array, so the lambda can change it.
        page.toast("first", () -> calls[0]++);
        wait(3);
        // Pausing and resuming after the first timer has run, then showing a second toast, must
        // not run the first callback again.
        controller.pause().resume();
        wait(3);
        page.toast("second");
        assertEquals(1, calls[0]);
        assertEquals("second", toastText());
    }

    @Test
    public void backOnTheBahaPageReportsTheCancelOnce() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> failures = new ArrayList<>();
        // BahaUtil is called directly from a plain activity, with a callback that records each
        // failure.
        BahaUtil.login(game, new BahaUtil.Callback() {
            @Override public void onSuccess(String bahaId) { }
            @Override public void onFail(String errorMsg) { failures.add(errorMsg); }
        });
        Dialog baha = ShadowDialog.getLatestDialog();
        // A full back key press, down then up, on the sign-in dialog must count as one cancel.
        baha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        baha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, failures.size());
    }

    @Test
    public void signInsFailingAfterThePageWasRebuiltAreDropped() {
        ActivityController<PageContainer> controller = startControlled();
        // Opening the web sign-in dialog and then the Google sign-in leaves both waiting.
        click(icons().get(2));
        Dialog baha = ShadowDialog.getLatestDialog();
        click(icons().get(0));
        // The page is rebuilt (the screen turned) while the Baha page and Google's are open.
        controller.recreate();
        // A cancelled result is delivered to the rebuilt page, and then back closes the dialog;
        // neither may report a login.
        shadowOf(controller.get()).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        baha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        baha.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(reported.isEmpty());
    }
}
