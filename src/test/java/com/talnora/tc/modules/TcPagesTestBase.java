package com.talnora.tc.modules;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.ui.PageContainer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Opens the login pages as efunLogin does, against the server stand-in, and taps through them.
 */
abstract class TcPagesTestBase {

    final List<LoginParameters> reported = new ArrayList<>();
    PageContainer page;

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

    /** A new account on the server stand-in. */
    static String register(String password) throws Exception {
        AccountServer.ensureStarted();
        final String name = "p" + (100000000 + new Random().nextInt(900000000));
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        final EfunUserRegisterCmd cmd = new EfunUserRegisterCmd(context, name, password, "", "", "", "android", "", "");
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(context));
        final boolean[] done = {false};
        cmd.setCallback(command -> done[0] = true);
        EfunCommandExecute.getInstance().asynExecute(context, cmd);
        await(() -> done[0]);
        assertTrue(cmd.getResponse(), cmd.getResponse().contains("\"code\":\"1000\""));
        return name;
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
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

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void type(View row, String text) {
        EditText edit = row instanceof EditText ? (EditText) row : firstOf(row, EditText.class);
        edit.setText(text);
    }

    Fragment fragment(String flag) {
        return page.getSupportFragmentManager().findFragmentByTag(flag);
    }

    View find(String flag, int id) {
        return fragment(flag).getView().findViewById(id);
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

    /** The first view of this type in the tree, depth first. */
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

    /** The view of this type whose text is the given one. */
    static <T extends TextView> T withText(View root, Class<T> type, String text) {
        for (T view : allOf(root, type)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
    }
}
