package com.talnora.tc.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mover.twswy.standin.AccountServer;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.InitializationHelper;
import com.talnora.tc.modules.announcement.AnnouncementDialog;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.change.ChangeDialog;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.manage.ManageButton;
import com.talnora.tc.modules.manage.ManageDialog;
import com.talnora.tc.modules.manage.ManageFragment;
import com.talnora.tc.modules.protocol.ProtocolDialog;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.util.SPUtil;
import com.talnora.tc.widget.CharacterButton;
import com.talnora.tc.widget.ZoomButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Field checks and server refusals on the added pages, the activation page's back key, and the
 * switches that pick the home buttons, the announcement and the agreement page.
 */
@RunWith(RobolectricTestRunner.class)
public class TcPagesRulesTest extends TcPagesTestBase {

    /**
     * The first refusal is a local name check, so its toast is asserted without waiting; the
     * second refusal comes from the server after this device's guest account has already been
     * bound once.
     */
    @Test
    public void thirdBindRefusesReservedNamesAndAnAlreadyBoundDevice() throws Exception {
        // A device this run has not seen: the guest UUID is kept in memory.
        EfunLocalUtil.efun_uuid = "";
        start();
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.management_third));
        type(find(ThirdFragment.FLAG, R.id.third_account), "efun_player");
        type(find(ThirdFragment.FLAG, R.id.third_password), "secret1");
        click(find(ThirdFragment.FLAG, R.id.third_confirm));
        assertEquals(text(R.string.e_twui4_t_account_format2), toastText());

        // This device's guest account gets bound once; a second account is refused by the server.
        type(find(ThirdFragment.FLAG, R.id.third_account), "g" + System.nanoTime() % 100000000);
        click(find(ThirdFragment.FLAG, R.id.third_confirm));
        // A successful bind finishes a login, which the page reports into the list that start()
        // handed to openLogin.
        await(() -> reported.size() == 1);
        // The list is cleared so the check at the end only sees what the second bind reports.
        reported.clear();
        // Back on the home page rather than the auto-login page of that login.
        DataHelper.clearAutoLoginInfo(page);
        start();
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.management_third));
        type(find(ThirdFragment.FLAG, R.id.third_account), "h" + System.nanoTime() % 100000000);
        type(find(ThirdFragment.FLAG, R.id.third_password), "secret2");
        click(find(ThirdFragment.FLAG, R.id.third_confirm));
        await(() -> toastText().startsWith("此第三方帳號已綁定帳號"));
        // A refused bind reports no login and leaves the user on the third-party page to try
        // again.
        assertTrue(reported.isEmpty());
        assertTrue(fragment(ThirdFragment.FLAG).isVisible());
    }

    /**
     * The account is registered with no email, so the email bind is the first one tried for it.
     */
    @Test
    public void emailBindWithAWrongCodeFails() throws Exception {
        String name = register("secret1", "");
        start();
        click(page.findViewById(R.id.account_management));
        click(find(ManageFragment.FLAG, R.id.management_phone_email));
        click(find(BindFragment.FLAG, R.id.bind_email));
        // Choosing email hides the area code field, which only phone binding uses.
        assertEquals(View.GONE, find(BindFragment.FLAG, R.id.bind_area).getVisibility());
        type(find(BindFragment.FLAG, R.id.bind_account), name);
        type(find(BindFragment.FLAG, R.id.bind_password), "secret1");
        type(find(BindFragment.FLAG, R.id.bind_contact), name + "@mail.test");
        click(find(BindFragment.FLAG, R.id.verification_btn));
        // The code's answer must reach the page (loading closed, countdown on) before the bind is sent.
        await(() -> !find(BindFragment.FLAG, R.id.verification_btn).isEnabled());
        String wrong = AccountServer.lastCode(name + "@mail.test").equals("000000") ? "000001" : "000000";

        type(find(BindFragment.FLAG, R.id.verification_code), wrong);
        click(find(BindFragment.FLAG, R.id.bind_confirm));
        await(() -> "驗證碼錯誤".equals(toastText()));
        // A wrong code keeps the bind page open.
        assertTrue(fragment(BindFragment.FLAG).isVisible());
    }

    /**
     * Only the third ManageDialog argument flips the closed flag, so it shows whether the center
     * was dismissed.
     */
    @Test
    public void memberCenterChangeKeepsTheDialogOnBadInput() throws Exception {
        String name = register("oldpass1", "");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TcPagesJobsTest.signedInWithAccount(game, name, "oldpass1");
        final boolean[] closed = {false};
        ManageDialog center = new ManageDialog(game, () -> { }, () -> closed[0] = true);
        center.show();
        // The member center fills its buttons asynchronously, so the test waits for them before
        // looking one up by its text.
        await(() -> !allOf(center.getWindow().getDecorView(), ManageButton.class).isEmpty());
        click(withText(center.getWindow().getDecorView(), ManageButton.class, text(R.string.e_twui4_change_password)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ChangeDialog);

        type(dialog.findViewById(R.id.change_password_old), "oldpass1");
        type(dialog.findViewById(R.id.change_password_new), "newpass1");
        type(dialog.findViewById(R.id.change_password_again), "newpass2");
        click(dialog.findViewById(R.id.change_confirm));
        // Mismatched new passwords are rejected before any request, which is why this toast is
        // checked without waiting.
        assertEquals(text(R.string.e_twui4_t_password_equal), ShadowToast.getTextOfLatestToast());

        type(dialog.findViewById(R.id.change_password_old), "wrongpass");
        type(dialog.findViewById(R.id.change_password_again), "newpass1");
        click(dialog.findViewById(R.id.change_confirm));
        // This time the two new passwords match, so the request reaches the server, which refuses
        // the wrong old password.
        await(() -> "帳號或舊密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // After both refusals the change dialog is still up and the center's close callback has
        // not run.
        assertFalse(closed[0]);
    }

    /**
     * A guest login with a unique device id is saved as the auto-login info, so the member center
     * treats the user as a guest.
     */
    @Test
    public void memberCenterOffersBindingOnlyWhenTheServerAllowsIt() throws Exception {
        AccountServer.ensureStarted();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginParameters guest = new LoginParameters();
        guest.setLoginType("mac");
        guest.setThirdPlateId("device" + System.nanoTime());
        DataHelper.saveAutoLoginInfo(game, guest);
        String bind = text(R.string.e_twui4_manage_bind);
        ManageDialog center = new ManageDialog(game, () -> { });
        center.show();
        await(() -> !allOf(center.getWindow().getDecorView(), ManageButton.class).isEmpty());
        // The lookup checks that the bind button is offered while the server can be reached.
        withText(center.getWindow().getDecorView(), ManageButton.class, bind);

        // A check that reaches no server offers no binding.
        EfunDatabase.saveSimpleInfo(game, "Efun.db", "EFUN_DYNAMIC_URL",
                "{\"efunLoginPreferredUrl\":\"http://127.0.0.1:1/\",\"efunLoginSpareUrl\":\"http://127.0.0.1:1/\"}");
        // A new dialog is built after the URLs change, so its check uses the unreachable addresses
        // on port 1.
        ManageDialog offline = new ManageDialog(game, () -> { });
        offline.show();
        await(() -> !allOf(offline.getWindow().getDecorView(), ManageButton.class).isEmpty());
        for (ManageButton button : allOf(offline.getWindow().getDecorView(), ManageButton.class)) {
            assertFalse(bind.equals(button.getText().toString()));
        }
    }

    /**
     * The activation state is stored before start(), so the page opens straight onto the
     * activation fragment.
     */
    @Test
    public void backOnTheActivationPageCancelsTheLogin() {
        // 2: the device was found not activated.
        SPUtil.saveInteger(RuntimeEnvironment.getApplication(), "ACTIVATION_CODE", 2);
        start();
        assertTrue(fragment("Flag_Activation").isVisible());

        page.onBackPressed();
        // Pressing back reports one result with code 1101 to the caller and closes the page.
        assertEquals("1101", reported.get(0).getCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void switchesPickTheHomeButtonsTheAnnouncementAndTheAgreementPage() throws Exception {
        AccountServer.ensureStarted();
        AccountServer.setSwitch("login", "{\"characterButtons\":\"google,mac\",\"iconButtons\":\"fb\"}");
        try {
            InitializationHelper.initSwitchData(RuntimeEnvironment.getApplication());
            // The switch data arrive asynchronously, and a stored protocol URL shows that the
            // fetch has finished.
            await(() -> !SPUtil.get(RuntimeEnvironment.getApplication(), "PROTOCOL_URL").isEmpty());
        } finally {
            AccountServer.setSwitch("login", "{\"userSwitchEnable\":\"false\",\"autoLoginPopup\":\"0\","
                    + "\"characterButtons\":\"efun,efun_register,mac\",\"iconButtons\":\"google,fb,baha\"}");
        }
        start();

        // Opening the page with these switches shows the announcement first.
        Dialog announcement = ShadowDialog.getLatestDialog();
        assertTrue(announcement instanceof AnnouncementDialog);
        String notice = shadowOf(firstOf(announcement.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(notice, notice.endsWith("/notice/index.shtml"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                firstOf(announcement.getWindow().getDecorView(), WebView.class).getSettings().getMixedContentMode());
        // Dismissing the announcement lets the agreement dialog become the latest one below.
        announcement.dismiss();

        List<CharacterButton> buttons = allOf(find(HomeFragment.FLAG, R.id.home_character_layout), CharacterButton.class);
        // The counts follow the switch: two character buttons for google and mac, one icon for fb.
        assertEquals(2, buttons.size());
        List<ZoomButton> icons = allOf(find(HomeFragment.FLAG, R.id.home_icon_layout), ZoomButton.class);
        assertEquals(1, icons.size());

        click(find(HomeFragment.FLAG, R.id.home_protocol));
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof ProtocolDialog);
        String terms = shadowOf(firstOf(protocol.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        // The agreement link on the home page opens a ProtocolDialog whose WebView loads the terms
        // page.
        assertTrue(terms, terms.endsWith("/terms/index.shtml"));
    }
}
