/*
 * Runs one account task each on the real pages through TcPagesTestBase, waiting on the account
 * server's answers. The tasks are turning a guest into an account, binding a phone, changing a
 * password from the management page and from the member center dialog, device activation, the VIP
 * tips and the agreement dialog. Pages are reached through their fragment tags, and dialogs as the
 * latest one shown. A finished task is checked by its toast, by what DataHelper stored and by
 * whether a login reached the reported list.
 */
package com.talnora.tc.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mover.twswy.standin.AccountServer;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.managers.ActivationHelper;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.InitializationHelper;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.change.ChangeDialog;
import com.talnora.tc.modules.change.ChangeFragment;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.manage.ManageButton;
import com.talnora.tc.modules.manage.ManageDialog;
import com.talnora.tc.modules.manage.ManageFragment;
import com.talnora.tc.modules.protocol.ProtocolDialog;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.modules.vip.VipDialog;
import com.talnora.tc.widget.CharacterButton;
import com.talnora.tc.widget.MessageDialog;
import com.talnora.tc.widget.VerificationCodeButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * One job each, tapped through the real pages against the server stand-in: third-party and
 * phone binding, password change from both places, activation, the VIP tips and the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class TcPagesJobsTest extends TcPagesTestBase {

    @Test
    public void thirdBindMakesTheGuestAnAccountAndLogsIn() throws Exception {
        // A device this run has not seen: the guest UUID is kept in memory.
        EfunLocalUtil.efun_uuid = "";
        start();
        // The management button sits on the activity itself, not in a fragment, so it is found
        // from the page.
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.management_third));
        String name = "g" + System.nanoTime() % 100000000;
        // Selecting the device type binds the guest on this device to the new name and password.
        click(find(ThirdFragment.FLAG, R.id.third_type_mac));
        type(find(ThirdFragment.FLAG, R.id.third_account), name);
        type(find(ThirdFragment.FLAG, R.id.third_password), "secret1");

        click(find(ThirdFragment.FLAG, R.id.third_confirm));
        // Binding ends in a login, so the test waits for one to be reported. It comes back as an
        // account login, with the name and password remembered.
        await(() -> !reported.isEmpty());

        LoginParameters login = reported.get(0);
        assertEquals("1000", login.getCode());
        assertEquals("efun", login.getLoginType());
        assertEquals(name, DataHelper.getLastAccount(page));
        assertEquals("secret1", DataHelper.getLastPassword(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void phoneBindTakesAnAreaCodeAndTheCodeSentThere() throws Exception {
        String name = register("secret1", "");
        start();
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.management_phone_email));
        final Spinner area = (Spinner) find(BindFragment.FLAG, R.id.bind_area);
        // The area list fills only once its data arrives, so the adapter is awaited before use.
        await(() -> area.getAdapter() != null);
        assertEquals("+886 台灣", area.getAdapter().getItem(0));
        // Item 1 is the area whose codes are kept under 852, as the lastCode lookup below shows.
        area.setSelection(1);
        type(find(BindFragment.FLAG, R.id.bind_account), name);
        type(find(BindFragment.FLAG, R.id.bind_password), "secret1");
        type(find(BindFragment.FLAG, R.id.bind_contact), "61234567");

        final VerificationCodeButton codeButton = (VerificationCodeButton) find(BindFragment.FLAG, R.id.verification_btn);
        click(codeButton);
        // The code button disables itself once the code request has gone out.
        await(() -> !codeButton.isEnabled());
        // The sent code is looked up by area code and number joined with a hyphen.
        type(find(BindFragment.FLAG, R.id.verification_code), AccountServer.lastCode("852-61234567"));
        click(find(BindFragment.FLAG, R.id.bind_confirm));
        // On success the bind page is removed, leaving the management page.
        await(() -> fragment(BindFragment.FLAG) == null);
        assertEquals("綁定成功", toastText());

        // Asking again for the bound account shows the phone it already has.
        click(find(ManageFragment.FLAG, R.id.management_phone_email));
        type(find(BindFragment.FLAG, R.id.bind_account), name);
        type(find(BindFragment.FLAG, R.id.bind_password), "secret1");
        type(find(BindFragment.FLAG, R.id.bind_contact), "61234567");
        click(find(BindFragment.FLAG, R.id.verification_btn));
        await(() -> toastText().contains("852-61234567"));
    }

    @Test
    public void changePasswordFromTheManagementPageThenLogsInWithIt() throws Exception {
        String name = register("oldpass1", "");
        start();
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.change_password));
        type(find(ChangeFragment.FLAG, R.id.change_account), name);
        type(find(ChangeFragment.FLAG, R.id.change_password_old), "oldpass1");
        type(find(ChangeFragment.FLAG, R.id.change_password_new), "newpass1");
        type(find(ChangeFragment.FLAG, R.id.change_password_again), "newpass1");

        click(find(ChangeFragment.FLAG, R.id.change_confirm));
        // Success shows as a toast, and three more seconds take the page back to login with the
        // new password filled in.
        await(() -> text(R.string.e_twui4_t_change_success).equals(toastText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The password row wraps its EditText under the id password.
        assertEquals("newpass1", ((EditText) find(LoginFragment.FLAG, R.id.login_password).findViewById(R.id.password)).getText().toString());
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        await(() -> !reported.isEmpty());
        assertEquals("1000", reported.get(0).getCode());
    }

    @Test
    public void changePasswordFromTheMemberCenter() throws Exception {
        String name = register("oldpass1", "");
        // The member center runs as a dialog over a plain activity, with the account saved as
        // signed in.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        signedInWithAccount(game, name, "oldpass1");
        final boolean[] closed = {false};
        // The second callback runs when the center's job is done; the flag lets the test wait on
        // it.
        ManageDialog center = new ManageDialog(game, () -> { }, () -> closed[0] = true);
        center.show();
        String label = text(R.string.e_twui4_change_password);
        // The center's buttons appear only after loading, so the test waits before finding one by
        // its label.
        await(() -> !allOf(center.getWindow().getDecorView(), ManageButton.class).isEmpty());

        click(withText(center.getWindow().getDecorView(), ManageButton.class, label));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeDialog);
        // Opening the change dialog closes the center.
        assertFalse(center.isShowing());
        assertEquals(name, ((TextView) dialog.findViewById(R.id.change_dialog_account)).getText().toString());
        type(dialog.findViewById(R.id.change_password_old), "oldpass1");
        type(dialog.findViewById(R.id.change_password_new), "newpass1");
        type(dialog.findViewById(R.id.change_password_again), "newpass1");

        click(dialog.findViewById(R.id.change_confirm));
        // A successful change runs the closing callback, shuts the dialog and stores the new
        // password; the toast is the global one, as no login page is open here.
        await(() -> closed[0]);
        assertFalse(dialog.isShowing());
        assertEquals(text(R.string.e_twui4_t_change_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", DataHelper.getLastPassword(game));
    }

    @Test
    public void activationPageUnlocksTheDeviceWithAServerCode() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // A new ANDROID_ID on each run gives a device the server has not yet activated.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a" + System.nanoTime());
        // The server's requirement is turned off in finally, so later tests are not asked for
        // activation.
        AccountServer.setActivationRequired(true);
        try {
            // Initialization asks the server whether this device needs activation, and the test
            // waits until the answer is stored.
            InitializationHelper.initDynamicDomain(app);
            await(() -> ActivationHelper.isNeedActivation(app));
            start();
            assertTrue(fragment("Flag_Activation").isVisible());

            type(find("Flag_Activation", R.id.activation_code), "not-a-code");
            click(find("Flag_Activation", R.id.activation_confirm));
            await(() -> "啟用碼錯誤或已使用".equals(toastText()));
            // A refused code leaves the device locked.
            assertTrue(ActivationHelper.isNeedActivation(app));

            type(find("Flag_Activation", R.id.activation_code), AccountServer.issueActivationCode());
            click(find("Flag_Activation", R.id.activation_confirm));
            // A code issued by the server removes the activation page, clears the flag and shows
            // home, without any login.
            await(() -> fragment("Flag_Activation") == null);
            assertFalse(ActivationHelper.isNeedActivation(app));
            assertTrue(fragment(HomeFragment.FLAG).isVisible());
            assertTrue(reported.isEmpty());
        } finally {
            AccountServer.setActivationRequired(false);
        }
    }

    @Test
    public void vipTipsShowBeforeTheLoginReachesTheGame() throws Exception {
        String name = register("secret1", "");
        // The account gets VIP level 3 on the server and is saved, so the login page opens
        // prefilled.
        AccountServer.setVipLevel(name, 3);
        DataHelper.saveAccountInfo(RuntimeEnvironment.getApplication(), name, "secret1", true);
        start();
        click(allOf(find(HomeFragment.FLAG, R.id.home_character_layout), CharacterButton.class).get(0));
        click(find(LoginFragment.FLAG, R.id.login_confirm));
        // The VIP dialog appears after the server accepts the login and before the login is
        // reported.
        await(() -> ShadowDialog.getLatestDialog() instanceof VipDialog);

        VipDialog vip = (VipDialog) ShadowDialog.getLatestDialog();
        TextView tips = vip.findViewById(R.id.vip_tips);
        assertTrue(tips.getText().toString().contains("VIP3"));
        // Tapping the tips opens a page ending in vip.shtml, whose uid and sign are compared with
        // the login below.
        click(tips);
        Uri opened = shadowOf(page).getNextStartedActivity().getData();
        assertTrue(opened.getPath().endsWith("vip.shtml"));
        assertTrue(reported.isEmpty());

        // Only closing the dialog reports the login to the game.
        click(vip.findViewById(R.id.vip_close));
        assertEquals(1, reported.size());
        assertEquals(reported.get(0).getUserId(), opened.getQueryParameter("uid"));
        assertEquals(reported.get(0).getSign(), opened.getQueryParameter("sign"));
    }

    @Test
    public void agreementDialogSetsTheBoxThatGatesTheLoginButtons() throws Exception {
        start();
        CheckBox box = (CheckBox) find(HomeFragment.FLAG, R.id.home_check_box);
        View efun = allOf(find(HomeFragment.FLAG, R.id.home_character_layout), CharacterButton.class).get(0);

        click(find(HomeFragment.FLAG, R.id.home_protocol));
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof ProtocolDialog);
        WebView web = firstOf(protocol.getWindow().getDecorView(), WebView.class);
        assertEquals("https://terms.example/agreement.html", shadowOf(web).getLastLoadedUrl());
        // Cancel leaves the box unticked and closes the dialog.
        click(withText(protocol.getWindow().getDecorView(), Button.class, text(R.string.e_twui4_d_protocol_cancel_login)));
        assertFalse(protocol.isShowing());
        assertFalse(box.isChecked());

        // Unticked, a login button only asks for the agreement.
        click(efun);
        // Only the prompt opens, not the login page; dismissing it makes the agreement the next
        // latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertNull(fragment(LoginFragment.FLAG));
        ShadowDialog.getLatestDialog().dismiss();

        click(find(HomeFragment.FLAG, R.id.home_protocol));
        protocol = ShadowDialog.getLatestDialog();
        // Agreeing ticks the box, after which the same button opens the login page.
        click(withText(protocol.getWindow().getDecorView(), Button.class, text(R.string.e_twui4_d_protocol_agree_login)));
        assertTrue(box.isChecked());
        click(efun);
        assertTrue(fragment(LoginFragment.FLAG).isVisible());
    }

    /**
     * Saves an account and an auto-login record with a blank icon URL, the same two records
     * TcLoginSteps.returning writes for the login tests.
     */
    static void signedInWithAccount(Context context, String name, String password) {
        DataHelper.saveAccountInfo(context, name, password, true);
        LoginParameters params = new LoginParameters();
        params.setLoginType("efun");
        params.setThirdPlateId("");
        params.setUserIconUrl("");
        DataHelper.saveAutoLoginInfo(context, params);
    }
}
