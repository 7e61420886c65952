package com.talnora.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.modules.change.ChangeContract;
import com.talnora.tc.modules.home.HomeContract;
import com.talnora.tc.modules.login.LoginContract;
import com.talnora.tc.modules.register.RegisterContract;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.network.been.VipMessageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * A page for the presenters under test that records what they tell it, and a wait that runs the
 * main looper until an answer from the server stand-in has arrived.
 */
class EfunCoreTestSupport {

    static String newAccountName() {
        return "t" + (100000000 + new Random().nextInt(900000000));
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static class RecordingView implements LoginContract.View, RegisterContract.View, HomeContract.View, ChangeContract.View {
        final Activity activity;
        final List<String> toasts = new ArrayList<>();
        LoginParameters succeeded;
        String changedPassword;

        RecordingView(Activity activity) {
            this.activity = activity;
        }

        boolean answered() {
            return succeeded != null || changedPassword != null || !toasts.isEmpty();
        }

        @Override public void toast(CharSequence msg) { toasts.add(String.valueOf(msg)); }
        @Override public void toast(CharSequence msg, BaseFragment.ToastCallback callback) { toasts.add(String.valueOf(msg)); callback.callback(); }
        @Override public void showLoading() { }
        @Override public boolean hideLoading() { return true; }
        @Override public Activity getAty() { return activity; }
        @Override public void showVipDialog(VipMessageEntity entity, LoginParameters params) { succeeded = params; }
        @Override public void loginSucceed(LoginParameters params) { succeeded = params; }
        @Override public void registerSucceed(LoginParameters params) { succeeded = params; }
        @Override public void macNoticeDialog(LoginParameters params) { succeeded = params; }
        @Override public void macWarnDialog(String message) { toasts.add(message); }
        @Override public void changeSucceed(String account, String password) { changedPassword = password; }
    }
}
