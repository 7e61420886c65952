package com.talnora.tc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mover.twswy.standin.AccountServer;
import com.talnora.core.http.PendingWork;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.callback.OnEfunLoginListener;
import com.talnora.platform.login.comm.execute.EfunUserRegisterCmd;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.widget.CharacterButton;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Opens the login pages as efunLogin does (the game's activity, then PageContainer), against the
 * server stand-in, and taps through them as a person would.
 */
abstract class TcLoginSteps {

    final List<LoginParameters> reported = new ArrayList<>();
    Context app;
    PageContainer page;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Answers still on their way are waited for and handled here, so none reaches a later test. */
    @After
    public void settle() throws Exception {
        PendingWork.settle();
    }

    void start() {
        AccountServer.ensureStarted();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EfunTwuiEntrance.startLogin(game, new OnEfunLoginListener() {
            @Override
            public void onFinishLoginProcess(LoginParameters params) {
                reported.add(params);
            }
        });
        Intent started = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(PageContainer.class, started).setup().get();
        idle();
    }

    /** A new account on the server stand-in, with this phone bound ("" for none). */
    static String register(String password, String phone) throws Exception {
        AccountServer.ensureStarted();
        String name = "t" + System.nanoTime() % 1000000000L;
        Context context = RuntimeEnvironment.getApplication();
        EfunUserRegisterCmd cmd = new EfunUserRegisterCmd(context, name, password, "", "", "", "android", phone, "");
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(context));
        final boolean[] done = {false};
        cmd.setCallback(command -> done[0] = true);
        EfunCommandExecute.getInstance().asynExecute(context, cmd);
        await(() -> done[0]);
        assertTrue(cmd.getResponse(), cmd.getResponse().contains("\"1000\""));
        return name;
    }

    /** What an account login with a remembered password leaves for the next start. */
    void returning(String name, String password) {
        DataHelper.saveAccountInfo(app, name, password, true);
        LoginParameters last = new LoginParameters();
        last.setLoginType("efun");
        last.setThirdPlateId("");
        last.setUserIconUrl(text(R.string.e_twui4_default_icon));
        DataHelper.saveAutoLoginInfo(app, last);
    }

    void awaitLogin() throws Exception {
        await(() -> !reported.isEmpty());
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            idle();
            Thread.sleep(10);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Types into the row's field (the row itself when it is one). */
    static void type(View row, String text) {
        EditText edit = row instanceof EditText ? (EditText) row : firstOf(row, EditText.class);
        edit.setText(text);
    }

    static String field(View row) {
        return firstOf(row, EditText.class).getText().toString();
    }

    Fragment fragment(String flag) {
        return page.getSupportFragmentManager().findFragmentByTag(flag);
    }

    boolean showing(String flag) {
        Fragment fragment = fragment(flag);
        return fragment != null && fragment.isVisible();
    }

    View find(String flag, int id) {
        return fragment(flag).getView().findViewById(id);
    }

    /** The home page's large buttons: account login, register, guest by default. */
    List<CharacterButton> homeButtons() {
        return allOf(find(HomeFragment.FLAG, R.id.home_character_layout), CharacterButton.class);
    }

    /** The text PageContainer's own toast shows, "" when hidden. */
    String toastText() {
        ViewGroup frame = page.findViewById(R.id.frame_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static <T extends View> T firstOf(View root, Class<T> type) {
        List<T> all = allOf(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    static <T extends View> List<T> allOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(allOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
