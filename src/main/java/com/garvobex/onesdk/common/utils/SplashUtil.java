package com.garvobex.onesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.mover.twswy.R;

/**
 * A full-screen dialog with the transition image, shown over the game as its splash at init and
 * during the game's own transitions. Call on the UI thread.
 */
public class SplashUtil {
    /**
     * How long the splash at init stays up, in milliseconds.
     */
    public static final long SPLASH_DURATION = 2000;

    private static Dialog sDialog;

    public static void showTransitionDialog(Activity activity) {
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }
        sDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        sDialog.setContentView(R.layout.onesdk_transition);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void hideTransitionDialog() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    /**
     * Shows the transition dialog as the splash and hides it after SPLASH_DURATION, unless it was
     * hidden (and maybe shown again by the game) before then.
     */
    public static void showSplash(Activity activity) {
        showTransitionDialog(activity);
        final Dialog splash = sDialog;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sDialog == splash) {
                    hideTransitionDialog();
                }
            }
        }, SPLASH_DURATION);
    }
}
