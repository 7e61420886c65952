/*
 * Shared state and helpers for the page tests. start() opens a fresh login page and collects its
 * reported logins, and the helpers find fragments and their views by tag and id.
 */
package com.talnora.tc.modules;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mover.twswy.TestSupport;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.ui.PageContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the login pages as efunLogin does, against the server stand-in, and taps through them.
 */
abstract class TcPagesTestBase extends TestSupport {

    /**
     * Holds every login the open page reports; tests clear it between attempts.
     */
    final List<LoginParameters> reported = new ArrayList<>();
    /**
     * Replaced on every start().
     */
    PageContainer page;

    void start() {
        page = openLogin(reported);
    }

    Fragment fragment(String flag) {
        return page.getSupportFragmentManager().findFragmentByTag(flag);
    }

    View find(String flag, int id) {
        // Throws NullPointerException when no fragment with that tag is attached.
        return fragment(flag).getView().findViewById(id);
    }

    String toastText() {
        return toastText(page);
    }
}
