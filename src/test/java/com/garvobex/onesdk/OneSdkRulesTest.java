/*
 * Checks the rules the bridge jobs depend on: which login result codes become messages, which pay
 * type takes which route and what order data it carries, the type numbers of the role events, and
 * how each exit dialog button acts. Pay routes are read from the last pay-entity line logged under
 * the tag BtOneSDK, not from messages. Role events are read from AnalyticsBackend's pending list.
 */
package com.garvobex.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalsania.wrap.OneSDKWrap;
import com.mover.twswy.standin.AnalyticsBackend;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.entrance.EfunTwuiEntrance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The rules the jobs rest on: result codes, pay routes, role types and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class OneSdkRulesTest extends OneSdkTestBase {

    /**
     * Hands a login-page result with the given code straight to the entrance for user 8, skipping
     * the page itself.
     */
    private void finishLogin(String code) {
        LoginParameters params = new LoginParameters();
        params.setCode(code);
        params.setUserId("8");
        params.setSign("sign8");
        EfunTwuiEntrance.loginSucceed(activity.getApplicationContext(), params);
    }

    /**
     * Code 1002 sends no login message, 1006 sends success with the sign as the sessionId, and a
     * cancel sends -26.
     */
    @Test
    public void loginCodesMapToSuccessCancelOrNothing() throws Exception {
        init();
        OneSDKWrap.login("{}");
        finishLogin("1002");
        assertNull(message("key_sdk_login"));
        finishLogin("1006");
        assertEquals(0, message("key_sdk_login").getInt("statusCode"));
        assertEquals("sign8", message("key_sdk_login").getString("sessionId"));
        EfunTwuiEntrance.loginCancel(activity);
        assertEquals(-26, message("key_sdk_login").getInt("statusCode"));
    }

    /**
     * Keeps overwriting found, so it returns the newest pay-entity line, or null when none has
     * been logged.
     */
    private String payLog() {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BtOneSDK")) {
            if (item.msg.startsWith("efunPayEntity")) {
                found = item.msg;
            }
        }
        return found;
    }

    /**
     * Type 0 takes the store route, with the order id wrapped as {"orderId": outOrderNo} in the
     * remark and the role fields copied from the request. Type 3 takes the third-party route, and
     * the unpaid answer is -36.
     */
    @Test
    public void payType0TakesTheStoreRouteWithTheBaseOrderOthersTheThirdParty() throws Exception {
        loginAndEnterGame();
        OneSDKWrap.pay(pay(0, true));
        assertTrue(payLog(), payLog().contains("payType=PAY_GOOGLE"));
        assertTrue(payLog(), payLog().contains("remark={\"orderId\":\"O-1\"}"));
        assertTrue(payLog(), payLog().contains("roleName=Hero, roleLevel=12"));
        OneSDKWrap.pay(pay(3, false));
        assertTrue(payLog(), payLog().contains("payType=PAY_THIRD_PLATFORM"));
        assertEquals(-36, await("key_sdk_pay").getInt("statusCode"));
    }

    /**
     * Without enterGame the channel holds no role, so both routes throw a NullPointerException
     * whether or not the request carries role fields.
     */
    @Test
    public void payBeforeEnterGameFailsOnTheMissingRole() throws Exception {
        init();
        login();
        assertThrows(NullPointerException.class, () -> OneSDKWrap.pay(pay(0, true)));
        assertThrows(NullPointerException.class, () -> OneSDKWrap.pay(pay(1, false)));
    }

    /**
     * The subList starts at the earlier size, so events queued by earlier tests are skipped. The
     * three calls must give types 1, 2 and 3 in call order.
     */
    @Test
    public void roleTypesNameTheRoleEvents() throws Exception {
        init();
        int before = AnalyticsBackend.pending().size();
        OneSDKWrap.createRole(ROLE);
        OneSDKWrap.enterGame(ROLE);
        OneSDKWrap.upgradeRole(ROLE);
        List<JSONObject> events = AnalyticsBackend.pending().subList(before, before + 3);
        String[] names = {"createRole", "enterGame", "upgradeRole"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], events.get(i).getString("event"));
            assertEquals(i + 1, events.get(i).getJSONObject("properties").getInt("type"));
        }
    }

    /**
     * The negative button closes the dialog but keeps the activity running and the SDK
     * initialised.
     */
    @Test
    public void exitDialogCancelKeepsTheGameAndConfirmEndsIt() throws Exception {
        init();
        OneSDKWrap.exit("{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf(dialog);
        assertEquals("溫馨提示", shadow.getTitle().toString());
        assertEquals("確定退出遊戲嗎？", shadow.getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, OneSDKWrap.checkSdkInit("{}"));

        // Cancelling the dialog, as a back key would, likewise keeps the game running, and sends
        // nothing beyond init's message.
        OneSDKWrap.exit("{}");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(messages.size() == 1 && message("key_sdk_init") != null);

        // Only the positive button ends the game by finishing the activity.
        OneSDKWrap.exit("{}");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("確定", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
