/*
 * Drives each login path end to end with Robolectric. Each test starts the login activity through
 * TcLoginSteps, taps the real views, and waits until the account server answers or a login lands
 * in the shared reported list. The first entry of that list is the login the page hands back.
 * Later assertions read what DataHelper stored for the next start. Dialogs and popups are reached
 * through Robolectric's shadows as the latest one shown, so each check must run right after the
 * tap that opened it. Third-party paths are finished by feeding results back into the page or its
 * web view client.
 */
package com.talnora.tc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookNetwork;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.mover.twswy.standin.AccountServer;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.autologin.AutoLoginFragment;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.register.RegisterFragment;
import com.talnora.tc.modules.retrievepass.ConfirmAccountFragment;
import com.talnora.tc.modules.retrievepass.RetrieveFragment;
import com.talnora.tc.widget.CharacterButton;
import com.talnora.tc.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The login jobs, each from efunLogin as a person taps through the existing pages, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TcLoginJobsTest extends TcLoginSteps {

    /**
     * The agreement box starts ticked; while it is unticked, a large button opens a prompt instead
     * of its page.
     */
    @Test
    public void homeOffersTheSwitchButtonsAndTheAgreementPromptGatesThem() {
        start();
        // homeButtons collects every CharacterButton under the home layout in view order, so
        // indexes 0, 1 and 2 are the account login, register and guest buttons checked just below.
        List<CharacterButton> buttons = homeButtons();
        assertEquals(3, buttons.size());
        assertEquals(text(R.string.e_twui4_home_efun_l), label(buttons.get(0)));
        assertEquals(text(R.string.e_twui4_home_register), label(buttons.get(1)));
        assertEquals(text(R.string.e_twui4_home_mac), label(buttons.get(2)));
        assertEquals(3, icons().size());
        CheckBox box = (CheckBox) find(HomeFragment.FLAG, R.id.home_check_box);
        assertTrue(box.isChecked());

        // Unticked, "read it first" only ticks the box again.
        box.setChecked(false);
        click(buttons.get(1));
        // The prompt is fetched as the most recent dialog, which is the one this tap opened.
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        click(prompt.getLeftButton());
        assertFalse(prompt.isShowing());
        assertTrue(box.isChecked());
        // With the left button the tap goes no further: the register page is never added.
        assertNull(fragment(RegisterFragment.FLAG));

        // "Enter game" ticks it and goes on with the button that was tapped.
        box.setChecked(false);
        click(buttons.get(1));
        prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        click(prompt.getRightButton());
        assertTrue(box.isChecked());
        // The right button both ticks the box and carries on with the register button, so no
        // second tap is needed.
        assertTrue(showing(RegisterFragment.FLAG));
    }

    @Test
    public void accountLoginShowsTheServerMessageThenLogsInWithTheRightPassword() throws Exception {
        // register creates an account on the server with password secret1 and no phone, and
        // returns its generated name.
        String name = register("secret1", "");
        start();
        click(homeButtons().get(0));
        type(find(LoginFragment.FLAG, R.id.login_account), name);
        type(find(LoginFragment.FLAG, R.id.login_password), "secret2");
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        // The toast is set only when the server's refusal arrives, so the test waits for it rather
        // than asserting right away.
        await(() -> !toastText().isEmpty());
        assertEquals("帳號或密碼錯誤", toastText());
        // A failed login reports nothing to the game.
        assertTrue(reported.isEmpty());

        // Typing replaces the wrong password on the same page; no page change is needed before
        // retrying.
        type(find(LoginFragment.FLAG, R.id.login_password), "secret1");
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        awaitLogin();

        // The code, the type and a non-empty user ID show the server accepted the login; the page
        // finishing means control returns to the game.
        LoginParameters login = reported.get(0);
        assertEquals("1000", login.getCode());
        assertEquals("efun", login.getLoginType());
        assertFalse(login.getUserId().isEmpty());
        assertTrue(page.isFinishing());
        // Remembered without its password, as the remember box was not ticked.
        assertEquals(name, DataHelper.getLastAccount(app));
        assertEquals("", DataHelper.getLastPassword(app));
    }

    @Test
    public void rememberedAccountsAreListedChosenAndDeleted() {
        // Two accounts are saved, the second without a password and with remember off; the one
        // saved last is the one filled in when the login page opens.
        DataHelper.saveAccountInfo(app, "older01", "pass01", true);
        DataHelper.saveAccountInfo(app, "newer02", "", false);
        start();
        click(homeButtons().get(0));
        View account = find(LoginFragment.FLAG, R.id.login_account);
        View password = find(LoginFragment.FLAG, R.id.login_password);
        CheckBox remember = (CheckBox) find(LoginFragment.FLAG, R.id.cb_login_remember_pwd);
        assertEquals("newer02", field(account));
        assertEquals("", field(password));
        assertFalse(remember.isChecked());

        // The arrow opens a popup list of the remembered accounts, newest first, so row 1 is the
        // older account.
        click(find(LoginFragment.FLAG, R.id.iv_login_account_select));
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals(2, list.getListView().getAdapter().getCount());
        // Choosing a row fills both fields from what was saved for it and sets the remember box
        // from that account's flag.
        list.performItemClick(1);
        idle();
        assertFalse(list.isShowing());
        assertEquals("older01", field(account));
        assertEquals("pass01", field(password));
        assertTrue(remember.isChecked());

        click(find(LoginFragment.FLAG, R.id.iv_login_account_select));
        ListView rows = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The row view is built from the adapter to reach its delete icon, and the delete only
        // happens after the confirm dialog's right button.
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.account_item_delete));
        click(((MessageDialog) ShadowDialog.getLatestDialog()).getRightButton());
        assertEquals(1, DataHelper.getRecentlyAccountInfo(app).size());
        // With the chosen account deleted, the fields fall back to the remaining one, whose
        // remember flag is off.
        assertEquals("newer02", field(account));
        assertFalse(remember.isChecked());
    }

    @Test
    public void registerShowsTheServerMessageForATakenNameAndLogsInANewOneAfterThePrompt() throws Exception {
        // The first account's name is reused so that the register call fails on the server.
        String taken = register("secret1", "");
        start();
        click(homeButtons().get(1));
        type(find(RegisterFragment.FLAG, R.id.register_account), taken);
        type(find(RegisterFragment.FLAG, R.id.register_password), "secret1");
        click(find(RegisterFragment.FLAG, R.id.register_confirm));
        await(() -> !toastText().isEmpty());
        assertEquals("帳號已存在", toastText());

        // The name comes from the clock: n followed by up to nine digits. For example, nanoTime
        // 12345678901234 gives n678901234, which is unlikely to match an account from an earlier
        // run.
        String name = "n" + System.nanoTime() % 1000000000L;
        type(find(RegisterFragment.FLAG, R.id.register_account), name);
        ((CheckBox) find(RegisterFragment.FLAG, R.id.register_check_box)).setChecked(false);
        click(find(RegisterFragment.FLAG, R.id.register_confirm));
        MessageDialog prompt = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The right button accepts, and the registration goes ahead and logs the new account
        // straight in.
        click(prompt.getRightButton());
        awaitLogin();

        assertEquals("efun", reported.get(0).getLoginType());
        assertEquals(name, DataHelper.getLastAccount(app));
        // After registering, the password is remembered as well as the name.
        assertEquals("secret1", DataHelper.getLastPassword(app));
    }

    @Test
    public void guestLoginUsesThisDevice() throws Exception {
        // The UUID is a static field that outlives one test, so it is reset before the guest login
        // reads it.
        EfunLocalUtil.efun_uuid = "";
        start();
        click(homeButtons().get(2));
        awaitLogin();

        assertEquals("mac", reported.get(0).getLoginType());
        assertEquals("1006", reported.get(0).getCode());
        // The guest login saves the device UUID as the third-party ID for the next automatic
        // login.
        assertEquals(EfunLocalUtil.getEfunUUid(app), DataHelper.getAutoLoginThirdPlateId(app));
    }

    @Test
    public void accountLoginGoesThroughTheEfunAppWhenItIsInstalled() throws Exception {
        // Registering an activity for this action lets the package manager resolve it. That is
        // what sends the account button to the installed app instead of the login page.
        Intent authorize = new Intent("com.talnora.game.tw.authorizationgametoplatform");
        ResolveInfo efunApp = new ResolveInfo();
        efunApp.activityInfo = new ActivityInfo();
        efunApp.activityInfo.packageName = "com.talnora.platform";
        efunApp.activityInfo.name = "com.talnora.platform.AuthorizeActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(authorize, efunApp);
        start();
        click(homeButtons().get(0));
        // The account button starts that activity for a result, and its intent is read back so it
        // can be answered.
        Intent sent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(authorize.getAction(), sent.getAction());

        // The sign differs on each run through nanoTime; these extras are what the page reads from
        // the app's answer.
        Intent answer = new Intent().putExtra("USERUID", "70001").putExtra("USERSIGN", "s" + System.nanoTime())
                .putExtra("USERNAME", "mei").putExtra("LOGINTYPE", "efun");
        // Delivering the success code completes the login without the login page: it reports type
        // eapp and stores the user name.
        shadowOf(page).receiveResult(sent, HomeFragment.AUTH_LOGIN_RESULT_SUCCESS, answer);
        awaitLogin();

        assertEquals("eapp", reported.get(0).getLoginType());
        assertEquals("mei", DataHelper.getEappAccountName(app));
        assertNull(fragment(LoginFragment.FLAG));
    }

    @Test
    public void googleLoginUsesTheDeviceAccount() throws Exception {
        // An account of type com.google on the device is what the sign-in screen signs in with.
        shadowOf(AccountManager.get(app)).addAccount(new Account("mei.lin@gmail.com", "com.google"));
        start();
        click(icons().get(0));
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        // The sign-in activity is run with the page's intent, and its result is handed back as the
        // system would after the screen closed.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(page).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitLogin();

        assertEquals("google", reported.get(0).getLoginType());
        // The reported icon URL is the Google icon from the app's resources, and only the part
        // before the @ is stored as the account name.
        assertEquals(text(R.string.e_twui4_google_icon), reported.get(0).getUserIconUrl());
        assertEquals("mei.lin", DataHelper.getGoogleAccountName(app));
    }

    @Test
    public void facebookLoginUsesTheDeviceFacebookAccount() throws Exception {
        // reset clears people and sessions left by other tests. The person signed in on the device
        // is the one the Facebook login picks up, so that person's ID becomes the third-party ID.
        FacebookNetwork.reset();
        String id = FacebookNetwork.addPerson("Mei Lin", "female");
        FacebookNetwork.signInOnDevice(id);
        start();
        click(icons().get(1));
        awaitLogin();

        assertEquals("fb", reported.get(0).getLoginType());
        assertEquals(id, reported.get(0).getThirdPlateId());
        assertEquals("Mei Lin", DataHelper.getFacebookAccountName(app));
    }

    @Test
    public void bahaLoginFollowsTheBahaPagesToTheResult() throws Exception {
        start();
        click(icons().get(2));
        // The third icon opens a dialog with a web view; the URL it loaded carries the consumerKey
        // that the sign-in form must send back.
        Dialog baha = ShadowDialog.getLatestDialog();
        WebView web = firstOf(baha.getWindow().getDecorView(), WebView.class);
        Uri form = Uri.parse(shadowOf(web).getLastLoadedUrl());

        // The person signs in on Baha's page; Baha answers with the redirect to the result.
        String result = submit(form.buildUpon().path("/baha/authorize.shtml").build().toString(),
                "consumerKey=" + form.getQueryParameter("consumerKey") + "&account=bahafan&password=pw");
        // The redirect is given to the web view's client as if the view were navigating to it. The
        // client takes it as the result, closes the dialog and logs in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result);
        awaitLogin();

        assertFalse(baha.isShowing());
        assertEquals("baha", reported.get(0).getLoginType());
        assertEquals(text(R.string.e_twui4_baha_icon), reported.get(0).getUserIconUrl());
    }

    @Test
    public void autoLoginPageCountsDownThenLogsIn() throws Exception {
        // returning saves the account with its password and an auto-login record, so start opens
        // the auto-login page instead of home.
        String name = register("secret1", "");
        returning(name, "secret1");
        start();
        assertTrue(showing(AutoLoginFragment.FLAG));
        View userRow = find(AutoLoginFragment.FLAG, R.id.auto_user_name);
        assertEquals(name, firstOf(userRow, TextView.class).getText().toString());

        TextView now = (TextView) find(AutoLoginFragment.FLAG, R.id.auto_instantly);
        String before = now.getText().toString();
        // wait runs the main looper one second forward, enough for one countdown tick.
        wait(1);
        String shown = now.getText().toString();
        assertNotEquals(before, shown);
        // The countdown template is quoted as a literal, and its one format slot is filled with
        // \E[1-4]\Q. That closes the quote, accepts one digit from 1 to 4 and reopens it, so the
        // text must be the template with a single such digit.
        assertTrue(shown, shown.matches(String.format(Pattern.quote(text(R.string.e_twui4_auto_count_down)), "\\E[1-4]\\Q")));
        assertTrue(reported.isEmpty());
        // Four more seconds let the countdown run out and the saved login go to the server.
        wait(4);
        awaitLogin();

        assertEquals("efun", reported.get(0).getLoginType());
        assertTrue(page.isFinishing());
    }

    @Test
    public void silentAutoLoginWhenThePopupSwitchIsOff() throws Exception {
        String name = register("secret1", "");
        returning(name, "secret1");
        // With the popup switch saved as 1, the saved account logs in without building the home
        // page.
        DataHelper.saveAutoLoginPopup(app, "1");
        start();
        assertNull(fragment(HomeFragment.FLAG));
        awaitLogin();

        assertEquals("1000", reported.get(0).getCode());
        assertEquals("efun", reported.get(0).getLoginType());
        assertTrue(page.isFinishing());
    }

    @Test
    public void retrievePasswordByPhoneCodeRefusesAWrongCode() throws Exception {
        // The phone is ten digits: 09 followed by 10000000 plus a remainder below 90000000. For
        // example, remainder 2345678 gives 0912345678; the clock keeps phones apart between runs.
        String phone = "09" + (10000000 + System.nanoTime() % 90000000);
        String name = register("secret1", phone);
        start();
        click(homeButtons().get(0));
        type(find(LoginFragment.FLAG, R.id.login_account), name);
        click(find(LoginFragment.FLAG, R.id.login_retrieve));
        // The account typed on the login page is carried over to the confirm page.
        assertEquals(name, field(find(ConfirmAccountFragment.FLAG, R.id.retrieve_account_layout)));
        click(find(ConfirmAccountFragment.FLAG, R.id.retrieve_next_step));
        await(() -> fragment(RetrieveFragment.FLAG) instanceof RetrieveFragment);

        View code = find(RetrieveFragment.FLAG, R.id.retrieve_verification);
        click(code.findViewById(R.id.verification_btn));
        await(() -> !toastText().isEmpty());
        // The toast shows the phone from its seventh character on; for 0912345678 that is 5678.
        assertEquals(String.format(text(R.string.e_twui4_t_verify_phone), phone.substring(6)), toastText());
        // lastCode reads the code the server sent to this phone. A wrong code can then be picked
        // that surely differs: 111111 if 000000 was sent, otherwise 000000.
        String sent = AccountServer.lastCode(phone);
        type(code, sent.equals("000000") ? "111111" : "000000");
        type(find(RetrieveFragment.FLAG, R.id.retrieve_password), "secret9");
        type(find(RetrieveFragment.FLAG, R.id.retrieve_password_again), "secret9");
        click(find(RetrieveFragment.FLAG, R.id.retrieve_confirm));
        await(() -> toastText().equals("驗證碼錯誤"));

        // Retrying on the same page with the sent code resets the password.
        type(code, sent);
        click(find(RetrieveFragment.FLAG, R.id.retrieve_confirm));
        await(() -> toastText().equals(text(R.string.e_twui4_t_reset_success)));
        // Three seconds after the success toast, the page is back on login with the new password
        // filled in.
        wait(3);
        assertTrue(showing(LoginFragment.FLAG));
        assertEquals("secret9", field(find(LoginFragment.FLAG, R.id.login_password)));
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        awaitLogin();
        assertEquals("1000", reported.get(0).getCode());
    }

    @Test
    public void backKeyFollowsThePageStack() {
        start();
        click(homeButtons().get(0));
        click(find(LoginFragment.FLAG, R.id.login_register));
        // Back on the register page, opened from login, returns to login and removes the register
        // page.
        page.onBackPressed();
        idle();
        assertTrue(showing(LoginFragment.FLAG));
        assertNull(fragment(RegisterFragment.FLAG));

        click(find(LoginFragment.FLAG, R.id.login_retrieve));
        page.onBackPressed();
        idle();
        assertTrue(showing(LoginFragment.FLAG));

        // On the login page back pops down to home.
        page.onBackPressed();
        idle();
        assertTrue(showing(HomeFragment.FLAG));
        assertNull(fragment(LoginFragment.FLAG));
        // Home remains as the one back stack entry.
        assertEquals(1, page.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(reported.isEmpty());
    }

    private static String label(View button) {
        // The label is read from the first TextView inside the button.
        return firstOf(button, TextView.class).getText().toString();
    }

    /** Posts a form as the browser would and answers where the server redirects to. */
    private static String submit(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Not following redirects keeps the 302 response so its Location header can be returned.
        // doOutput makes HttpURLConnection send a POST with the form as its body.
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Anything but a redirect fails the test here rather than returning a missing Location.
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }
}
