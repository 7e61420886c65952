package com.talnora.tc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.mover.twswy.TestSupport;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.widget.CharacterButton;
import com.talnora.tc.widget.ZoomButton;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the login pages as efunLogin does (the game's activity, then PageContainer), against the
 * server stand-in, and taps through them as a person would.
 */
abstract class TcLoginSteps extends TestSupport {

    final List<LoginParameters> reported = new ArrayList<>();
    Context app;
    PageContainer page;

    @Before
    public void application() {
        app = RuntimeEnvironment.getApplication();
    }

    void start() {
        page = openLogin(reported);
    }

    /** start(), keeping the page's controller to pause, resume or recreate it. */
    ActivityController<PageContainer> startControlled() {
        ActivityController<PageContainer> controller = openLoginControlled(reported);
        page = controller.get();
        return controller;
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

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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

    /** The home page's icon buttons: Google, Facebook, Baha by default. */
    List<ZoomButton> icons() {
        return allOf(find(HomeFragment.FLAG, R.id.home_icon_layout), ZoomButton.class);
    }

    String toastText() {
        return toastText(page);
    }
}
