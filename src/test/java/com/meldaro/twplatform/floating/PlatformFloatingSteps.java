package com.meldaro.twplatform.floating;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.meldaro.twplatform.entrance.PlatformEntity;
import com.meldaro.twplatform.http.RequestCallback;
import com.meldaro.twplatform.http.RequestManager;
import com.meldaro.twplatform.manager.bean.FloatingButtons;
import com.mover.twswy.TestSupport;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared steps of the Floating* tests: what EfunSDK does before showFloatingButton, and a
 * player's touches.
 */
final class PlatformFloatingSteps extends TestSupport {

    private PlatformFloatingSteps() {
    }

    /**
     * Registers a new account on the server stand-in, as a login does, and builds the entity from
     * its answer: user id, timestamp and sign.
     */
    static PlatformEntity login(Activity activity) throws Exception {
        JSONObject answer = registerOnServer(activity, "");
        return new PlatformEntity(answer.getString("userid"), "s1", answer.getString("timestamp"), answer.getString("sign"));
    }

    /** The items the platform server lists for this user, read as EfunSDK reads them. */
    static ArrayList<FloatingButtons.ButtonsBean> serverButtons(Activity activity, PlatformEntity entity) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        RequestManager.getFloatingButtons(activity, entity.getUid(), entity.getServerCode(),
                entity.getTimestamp(), entity.getSign(), new RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        answer.set(result);
                    }

                    @Override
                    public void onError() {
                        answer.set("");
                    }
                });
        await(() -> answer.get() != null);
        FloatingButtons buttons = new Gson().fromJson(answer.get(), FloatingButtons.class);
        assertNotNull(buttons);
        return buttons.getButtons();
    }

    static FloatingButtons.ButtonsBean bean(String type, String fullHidden) {
        return new Gson().fromJson("{\"type\":\"" + type + "\",\"fullHidden\":" +
                (fullHidden == null ? "null" : "\"" + fullHidden + "\"") + "}", FloatingButtons.ButtonsBean.class);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    static View logo(FloatingButton button) {
        return button.getChildAt(0);
    }

    /** A click on the logo; idles until the red-dot answer it asks for has come. */
    static void tap(View view) throws Exception {
        SharedPreferences sp = view.getContext().getSharedPreferences("m_twpf_floating", Context.MODE_PRIVATE);
        sp.edit().remove("lastRequestGiftTime").commit();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> sp.contains("lastRequestGiftTime"));
    }

    /** Drags by (dx, dy); the finger ends where it started on the moved logo. */
    static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(0);
    }

    /** The clickable view of the window item at this place of the strip. */
    static View item(int index) {
        LinearLayout strip = (LinearLayout) FloatingWindow.getFloatingWindow().getChildAt(0);
        View view = strip.getChildAt(index);
        return view instanceof RelativeLayout ? ((RelativeLayout) view).getChildAt(1) : view;
    }

    static int itemCount() {
        return ((LinearLayout) FloatingWindow.getFloatingWindow().getChildAt(0)).getChildCount();
    }
}
