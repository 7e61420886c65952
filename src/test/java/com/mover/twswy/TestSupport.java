package com.mover.twswy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldaro.twplatform.floating.FloatingButton;
import com.meldaro.twplatform.floating.FloatingManager;
import com.mover.twswy.standin.AccountServer;
import com.talnora.core.http.EfunHttpUtil;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.platform.login.comm.execute.EfunUserRegisterCmd;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.ui.PageContainer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: waiting for the main looper and background work, taps and typing, finding
 * views, and accounts and login pages on the server stand-in.
 */
public abstract class TestSupport {

    /**
     * Waits until the background work a test started has ended and its answers have run on the main
     * thread: requests on EfunHttpUtil's threads ("efun-http") and tasks on AsyncTask's serial
     * executor (TrackUtil). Runs after each test, so no answer reaches a later test.
     */
    @After
    public void settle() throws Exception {
        Field field = EfunHttpUtil.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // Quiet three times in a row: an answer run below may have started another request.
        for (int quiet = 0; quiet < 3; ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("background work still running");
            }
            CountDownLatch serial = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
            boolean busy = !serial.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                    || requests.getActiveCount() > 0 || !requests.getQueue().isEmpty() || requestThreadRunning()
                    || !main.isIdle();
            main.idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** A request thread that is not parked waiting for work: just started or handed a request. */
    private static boolean requestThreadRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if ("efun-http".equals(thread.getName()) && state != Thread.State.WAITING
                    && state != Thread.State.TIMED_WAITING && state != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (an answer from the server stand-in has come). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            idle();
            Thread.sleep(10);
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Types into the row's field (the row itself when it is one). */
    public static void type(View row, String text) {
        find(row, EditText.class, null).setText(text);
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view of the type under root (depth first), or with the text when text is given; null if none. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T extends View> T firstOf(View root, Class<T> type) {
        return find(root, type, null);
    }

    /** The view of this type whose text is the given one. */
    public static <T extends TextView> T withText(View root, Class<T> type, String text) {
        T view = find(root, type, text);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
        }
        return view;
    }

    public static <T extends View> List<T> allOf(View root, Class<T> type) {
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

    /** Opens the login pages as efunLogin does (the game's activity, then PageContainer); reports go to reported. */
    public static PageContainer openLogin(final List<LoginParameters> reported) {
        return openLoginControlled(reported).get();
    }

    /** openLogin, keeping the page's controller to pause, resume or recreate it. */
    public static ActivityController<PageContainer> openLoginControlled(final List<LoginParameters> reported) {
        AccountServer.ensureStarted();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        EfunTwuiEntrance.startLogin(game, reported::add);
        Intent started = shadowOf(game).getNextStartedActivity();
        ActivityController<PageContainer> controller = Robolectric.buildActivity(PageContainer.class, started).setup();
        idle();
        return controller;
    }

    /** The text PageContainer's own toast shows, "" when hidden. */
    public static String toastText(Activity page) {
        ViewGroup frame = page.findViewById(R.id.frame_layout);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }

    public static String newAccountName() {
        return "t" + (100000000 + new Random().nextInt(900000000));
    }

    /** A new account on the server stand-in, registered as the register page does, with this phone bound ("" for none). */
    public static String register(String password, String phone) throws Exception {
        AccountServer.ensureStarted();
        String name = newAccountName();
        Context context = RuntimeEnvironment.getApplication();
        EfunUserRegisterCmd cmd = new EfunUserRegisterCmd(context, name, password, "", "", "", "android", phone, "");
        cmd.setPreferredUrl(DomainHelper.getLoginPreferredUrl(context));
        final boolean[] done = {false};
        cmd.setCallback(command -> done[0] = true);
        EfunCommandExecute.getInstance().asynExecute(context, cmd);
        await(() -> done[0]);
        assertTrue(cmd.getResponse(), cmd.getResponse().contains("\"code\":\"1000\""));
        return name;
    }

    /**
     * Registers a new account (with the phone, if any) straight on the server stand-in, as a login
     * does; returns its answer (userid, timestamp, sign).
     */
    public static JSONObject registerOnServer(Context context, String phone) throws Exception {
        String name = newAccountName();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String gameCode = EfunResConfiguration.getGameCode(context);
        String signature = EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(context) + timestamp + name + gameCode, false);
        return new JSONObject(post(EfunResConfiguration.getLoginPreferredUrl(context) + "standard_register.shtml",
                "loginName=" + name + "&loginPwd=secret123&gameCode=" + gameCode + "&timestamp=" + timestamp
                        + "&phone=" + URLEncoder.encode(phone, "UTF-8") + "&signature=" + signature));
    }

    public static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The floating button FloatingManager shows now, or null. */
    public static FloatingButton floatingButton() throws Exception {
        Field field = FloatingManager.class.getDeclaredField("mFloatingButton");
        field.setAccessible(true);
        return (FloatingButton) field.get(FloatingManager.getInstance());
    }
}
