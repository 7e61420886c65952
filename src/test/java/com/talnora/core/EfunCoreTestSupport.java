/*
 * Gives the core tests one view that any of the four presenter kinds can attach to; it records
 * what it is told instead of showing anything. Because it extends TestSupport, the tests can
 * statically import await and newAccountName through this class.
 */
package com.talnora.core;

import android.app.Activity;

import com.mover.twswy.TestSupport;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.change.ChangeContract;
import com.talnora.tc.modules.home.HomeContract;
import com.talnora.tc.modules.login.LoginContract;
import com.talnora.tc.modules.register.RegisterContract;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.network.been.VipMessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page for the presenters under test that records what they tell it.
 */
class EfunCoreTestSupport extends TestSupport {

    /**
     * Implements the login, register, home and change-password views at once, so a single recorder
     * serves every presenter. Successes store their LoginParameters in succeeded, changeSucceed
     * stores the new password, and messages go to toasts.
     */
    static class RecordingView implements LoginContract.View, RegisterContract.View, HomeContract.View, ChangeContract.View {
        final Activity activity;
        final List<String> toasts = new ArrayList<>();
        LoginParameters succeeded;
        String changedPassword;

        RecordingView(Activity activity) {
            this.activity = activity;
        }

        /**
         * True once any answer has been recorded; tests pass it to await as the done condition.
         */
        boolean answered() {
            return succeeded != null || changedPassword != null || !toasts.isEmpty();
        }

        @Override public void toast(CharSequence msg) { toasts.add(String.valueOf(msg)); }
        /**
         * No toast is shown, so the callback runs at once and a presenter waiting on it carries
         * on.
         */
        @Override public void toast(CharSequence msg, BaseFragment.ToastCallback callback) { toasts.add(String.valueOf(msg)); callback.callback(); }
        @Override public void showLoading() { }
        @Override public boolean hideLoading() { return true; }
        @Override public Activity getAty() { return activity; }
        /**
         * The VIP dialog and the guest notice both count as success: their parameters are recorded
         * as if the login had succeeded.
         */
        @Override public void showVipDialog(VipMessageEntity entity, LoginParameters params) { succeeded = params; }
        @Override public void loginSucceed(LoginParameters params) { succeeded = params; }
        @Override public void registerSucceed(LoginParameters params) { succeeded = params; }
        @Override public void macNoticeDialog(LoginParameters params) { succeeded = params; }
        /**
         * A guest warning is recorded like a toast, so answered() turns true.
         */
        @Override public void macWarnDialog(String message) { toasts.add(message); }
        @Override public void changeSucceed(String account, String password) { changedPassword = password; }
    }
}
