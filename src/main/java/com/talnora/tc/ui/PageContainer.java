/*
 * Runs the SDK's account pages inside one full-screen activity by swapping fragments into a single
 * frame. onCreate picks one of three starts: the bind page alone when the intent extra names it, a
 * silent auto login through the presenter behind a bare layout, or the full layout with the home
 * page and, on top of it, the activation or auto-login page. The presenter calls back through the
 * AutoLoginContract.View methods to show loading, toasts and notice dialogs and to report success
 * or failure. Failure and most dialog choices rebuild the full layout through initContentView. One
 * TextView toast and its CountDownTimer are shared by every message and follow the pause and
 * resume of the activity.
 */
package com.talnora.tc.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.ActivationHelper;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.activation.ActivationFragment;
import com.talnora.tc.modules.announcement.AnnouncementDialog;
import com.talnora.tc.modules.autologin.AutoLoginContract;
import com.talnora.tc.modules.autologin.AutoLoginFragment;
import com.talnora.tc.modules.autologin.AutoLoginPresenter;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.home.HomeFragment;
import com.talnora.tc.modules.manage.ManageFragment;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.modules.vip.VipDialog;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.FBUtil;
import com.talnora.tc.util.GoogleUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.MessageDialog;

public class PageContainer extends FragmentActivity implements AutoLoginContract.View {
    private static String LOG_TAG = "PageContainer-->";
    private ProgressDialog mProgressDialog;
    /**
     * Attached in onCreate, detached in onDestroy and also when Back cancels the loading dialog.
     */
    private AutoLoginPresenter mAutoLoginPresenter = new AutoLoginPresenter();
    private LinearLayout mAccountManager;
    /**
     * Replaced by every initContentView call, so it always refers to the home page of the current
     * layout; Back and the account button test its visibility.
     */
    private HomeFragment homeFragment;
    /**
     * Set only when activation is needed; while it is visible, Back cancels the login.
     */
    private ActivationFragment activationFragment;
    /**
     * Hides the status and navigation bars; with the sticky immersive flag a swipe shows them only
     * briefly.
     */
    public static final int SYSTEM_UI_HIDE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Names the page to open alone, without the login pages (BindFragment.FLAG, from EfunSDK).
     */
    public static final String EXTRA_PAGE = "page";
    /**
     * Created lazily by setToastView inside frame_layout; it stays null until the first non-empty
     * message.
     */
    private TextView toast;
    /**
     * Non-null only while a message is showing, because onFinish sets it back to null.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(LOG_TAG + "onCreate");
        // Attached before any start path can call login, so the presenter's callbacks reach this
        // view.
        mAutoLoginPresenter.attachView(this);
        FBUtil.init(this);
        GoogleUtil.init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE);
        // Whenever the fullscreen bit is cleared, for example after a swipe, the hiding flags are
        // applied again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LogUtil.d("visibility : " + visibility);
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE);
                }
            }
        });
        // The bind-only start skips the home page, the announcement and auto login, and loginFail
        // later closes the activity instead of rebuilding the pages.
        if (BindFragment.FLAG.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            setContentView(R.layout.e_twui4_activity_page_container);
            replaceFragment(new BindFragment());
            return;
        }
        // The silent start runs when auto login is on but its popup is off: the presenter logs in
        // behind an empty container whose background is cleared, and pages appear only if
        // loginFail or a dialog calls initContentView.
        if (!DataHelper.isAutoLoginPopup(this) && DataHelper.isAutoLogin(this)) {
            mAutoLoginPresenter.login();
            setContentView(R.layout.e_twui4_activity_page_container);
            findViewById(R.id.frame_layout).setBackgroundResource(0);
            return;
        }
        // Home is committed first, so an activation or auto-login page replaces it and sits above
        // it on the back stack.
        initContentView();
        // The announcement stored from the notice switch opens once, over the first page.
        if (!TextUtils.isEmpty(DataHelper.getAnnouncementUrl(this))) {
            new AnnouncementDialog(this).show();
        }
        // Activation takes precedence over the auto-login page; at most one of the two is shown.
        if (ActivationHelper.isNeedActivation(this)) {
            activationFragment = new ActivationFragment();
            replaceFragment(activationFragment);
        } else if (DataHelper.isAutoLogin(this)) {
            replaceFragment(new AutoLoginFragment());
        }
    }

    /**
     * May run more than once, after loginFail or a dialog choice, and each run inflates a fresh
     * layout, binds its views again and starts a new home page.
     */
    private void initContentView() {
        setContentView(R.layout.e_twui4_activity_page_container);
        // A toast made for the replaced layout (the silent path) moves into the new page area.
        if (toast != null) {
            ((ViewGroup) toast.getParent()).removeView(toast);
            ((FrameLayout) findViewById(R.id.frame_layout)).addView(toast);
        }
        initViews();
        initListener();
        homeFragment = new HomeFragment();
        replaceFragment(homeFragment);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags need API 19, so older systems keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_HIDE);
            } else {
                // Without focus, for example under a dialog, only the layout flags remain, so the
                // bars may show while the content keeps its full-screen layout.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    private void initViews() {
        // The button exists only after initContentView; on the bind-only and silent starts it
        // stays null, which showManager and hideManager guard against.
        mAccountManager = findViewById(R.id.account_management);
        TextView text = findViewById(R.id.account_management_text);
        text.setText(ResourceUtil.getString(getAty(), "e_twui4_account_manage"));
    }

    private void initListener() {
        mAccountManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The replace is committed later on the main thread, so the check below still sees
                // the page that was showing at the tap and logs the matching event.
                replaceFragment(new ManageFragment());
                if (homeFragment != null && homeFragment.isVisible()) {
                    TrackUtil.eventLog(PageContainer.this, "mainPageAccount");
                } else {
                    TrackUtil.eventLog(PageContainer.this, "loginPageAccount");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(LOG_TAG + "onResume");
        // start() restarts the full 2500 ms countdown of a toast still shown rather than resuming,
        // and cancel() in onPause does not run onFinish, so a toast stays shown while paused.
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(LOG_TAG + "onPause");
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(LOG_TAG + "onDestroy");
        // Detaches the view attached in onCreate before the helpers are released.
        mAutoLoginPresenter.detachView();
        FBUtil.onDestroy(this);
        GoogleUtil.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(LOG_TAG + "onActivityResult,requestCode " + requestCode + " ,resultCode " + resultCode);
        // Every result goes to both helpers, Facebook first, then Google.
        FBUtil.onActivityResult(this, requestCode, resultCode, data);
        GoogleUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Each page is added to the back stack under its flag, which is also its tag, so onBackPressed
     * can find "Flag_Login" and pop back to "Flag_Home". Committing with state loss allows dialog
     * and presenter callbacks to swap pages after the state was saved, at the cost that such a
     * change is not restored. A null page is ignored.
     */
    private void replaceFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout, fragment, fragment.getFlag());
        fragmentTransaction.addToBackStack(fragment.getFlag());
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // On the activation or home page, Back reports a cancelled login and closes the activity
        // instead of popping a page.
        if (activationFragment != null && activationFragment.isVisible()) {
            LogUtil.d(LOG_TAG + "onBackPressed activationFragment.isVisible");
            EfunTwuiEntrance.loginCancel(this);
            finish();
            return;
        }
        if (homeFragment != null && homeFragment.isVisible()) {
            LogUtil.d(LOG_TAG + "onBackPressed homeFragment.isVisible");
            EfunTwuiEntrance.loginCancel(this);
            finish();
            return;
        }
        // On the login page, Back pops every entry above the most recent "Flag_Home" entry (flags
        // 0 keep that entry), so home shows again even when pages were stacked on top of login.
        Fragment loginFragment = getSupportFragmentManager().findFragmentByTag("Flag_Login");
        if (loginFragment != null && loginFragment.isVisible()) {
            getSupportFragmentManager().popBackStackImmediate("Flag_Home", 0);
        } else {
            // Any other page falls back to the default handling, which pops the top back-stack
            // entry.
            super.onBackPressed();
        }
    }

    /**
     * Does nothing when the account button was never bound.
     */
    public void showManager() {
        if (mAccountManager != null) {
            mAccountManager.setVisibility(View.VISIBLE);
        }
    }

    public void hideManager() {
        if (mAccountManager != null) {
            mAccountManager.setVisibility(View.GONE);
        }
    }

    @Override
    public void toast(CharSequence msg) {
        // Shows the message without a callback to run when it hides.
        toast(msg, null);
    }

    @Override
    public void showLoading() {
        LogUtil.e("showLoading");
        // Built once and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(PageContainer.this);
            mProgressDialog.setMessage(ResourceUtil.getString(getAty(), "e_twui4_progress_msg"));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first key event of a Back press counts, so holding the key acts
                    // once. The dialog closes, the presenter is detached, and loginFail shows the
                    // login pages or closes the bind page. Returning false leaves the event
                    // unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        mProgressDialog.cancel();
                        mAutoLoginPresenter.detachView();
                        loginFail();
                    }
                    return false;
                }
            });
        }
        mProgressDialog.show();
    }

    @Override
    public boolean hideLoading() {
        // Returns true only when a showing dialog was actually closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            return true;
        }
        LogUtil.w("Loading dialog is not loading!");
        return false;
    }

    @Override
    public void loginSucceed(final LoginParameters loginParameters) {
        // A null result is ignored and the activity stays open.
        if (loginParameters == null) {
            return;
        }
        // Logs the event with user id and sign, hands the result to the entrance, then closes the
        // container.
        TrackUtil.eventLog(this, "autoLogin", String.valueOf(loginParameters.getUserId()), loginParameters.getSign());
        EfunTwuiEntrance.loginSucceed(this, loginParameters);
        finish();
    }

    @Override
    public void macNoticeDialog(final LoginParameters loginParameters) {
        // With an empty message no dialog shows and nothing else happens here.
        if (TextUtils.isEmpty(loginParameters.getMessage())) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(PageContainer.this);
        dialog.setMessage(loginParameters.getMessage());
        // "Enter game" completes the login with the same parameters.
        dialog.setLeftButton(ResourceUtil.getString(getAty(), "e_twui4_enter_game"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                loginSucceed(loginParameters);
            }
        });

        dialog.setRightButton(ResourceUtil.getString(getAty(), "e_twui4_bind_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // initContentView comes first because the silent start has no home page; the bind
                // page then replaces home and stacks above it.
                initContentView();
                replaceFragment(new ThirdFragment());
            }
        });
        dialog.show();
    }

    @Override
    public void macWarnDialog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(PageContainer.this);
        dialog.setMessage(msg);
        dialog.setLeftButton(ResourceUtil.getString(getAty(), "e_twui4_other_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                initContentView();
            }
        });
        dialog.setRightButton(ResourceUtil.getString(getAty(), "e_twui4_bind_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                initContentView();
                replaceFragment(new ThirdFragment());
            }
        });
        dialog.show();
    }

    @Override
    public void loginFail() {
        // After loginSucceed or Back has already called finish, nothing is rebuilt.
        if (isFinishing()) {
            LogUtil.e("PageContainer isFinishing ! ");
        } else if (BindFragment.FLAG.equals(getIntent().getStringExtra(EXTRA_PAGE))) {
            // The bind page alone has no login pages: Back while it loads closes it, as Back does.
            finish();
        } else {
            // Builds the full layout, also on the silent start, whose container was empty.
            initContentView();
        }
    }

    @Override
    public void toast(CharSequence msg, final BaseFragment.ToastCallback callback) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // Created in the frame of the current layout; initContentView moves it when that layout is
        // replaced.
        if (toast == null) {
            setToastView();
        }

        if (timer != null) {
            // cancel() keeps the old timer from firing; its pending onFinish then runs by hand so
            // the earlier callback fires exactly once. A finished timer is null and runs nothing.
            timer.cancel();
            timer.onFinish();
        }

        // SPANNABLE keeps any styling spans the message carries.
        toast.setText(msg, TextView.BufferType.SPANNABLE);
        toast.setVisibility(View.VISIBLE);

        // 2500 ms in total; the 500 ms ticks do nothing.
        timer = new CountDownTimer(2500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared first so a later toast() or onResume finds no pending timer.
                timer = null;
                toast.setVisibility(View.GONE);
                if (callback != null) {
                    callback.callback();
                }
            }
        };
        timer.start();
    }

    @Override
    public void showVipDialog(VipMessageEntity entity, final LoginParameters loginParameters) {
        VipDialog dialog = new VipDialog(PageContainer.this);
        // User id and timestamp are passed as strings. Dismissing the dialog by any means
        // completes the login.
        dialog.setContent(entity.getData(), String.valueOf(loginParameters.getUserId()), loginParameters.getSign(), String.valueOf(loginParameters.getTimestamp()));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginSucceed(loginParameters);
            }
        });
        dialog.show();
    }

    private void setToastView() {
        // The padding also serves as the corner radius of the background.
        int padding = (int) getResources().getDimension(R.dimen.e_twui4_toast_padding);
        int margin = (int) getResources().getDimension(R.dimen.e_twui4_toast_margin);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the black background partly transparent.
        background.setAlpha(150);
        background.setCornerRadius(padding);
        toast = new TextView(PageContainer.this);
        toast.setGravity(Gravity.CENTER);

        toast.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toast.setBackground(background);
        } else {
            toast.setBackgroundDrawable(background);
        }
        toast.setPadding(padding, padding, padding, padding);
        toast.setVisibility(View.GONE);

        // Centred in the frame, and the side margins keep a long message off the edges.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.gravity = Gravity.CENTER;

        FrameLayout layout = findViewById(R.id.frame_layout);
        layout.addView(toast, params);
    }

    @Override
    public Activity getAty() {
        return this;
    }


}
