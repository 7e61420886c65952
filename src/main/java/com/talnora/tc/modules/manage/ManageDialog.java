/*
 * Shows an account-management dialog for the current auto-login session. The constructor builds a
 * fixed-size window with a header and avatar, then posts a request asking the server whether the
 * stored third-party login can still be bound to an efun account. When that request answers, its
 * yes/no result drives layoutButtons, which fills in the user name and places up to five action
 * buttons across three rows. Bind and change-password buttons open a follow-up dialog and close
 * this one without notifying the cancel listener, leaving that notice to the follow-up dialog's
 * own cancel. The back key and back button close the dialog and notify the cancel listener, while
 * logout clears stored auto-login data and calls the logout listener.
 */
package com.talnora.tc.modules.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talnora.core.callback.EfunHttpRequestCallback;
import com.talnora.core.http.EfunHttpRequest;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.platform.login.comm.callback.EfunLogoutListener;
import com.talnora.service.login.LoginService;
import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseDialog;
import com.talnora.tc.modules.change.ChangeDialog;
import com.talnora.tc.modules.third.ThirdBindDialog;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理界面
 */
@SuppressWarnings("ConstantConditions")
public class ManageDialog extends BaseDialog {

    //注销的时候调用
    private EfunLogoutListener logoutListener;
    /**
     * Notified through afterLogout when the user backs out of this dialog, or of a bind or
     * change-password dialog opened from it; when null, nothing is notified.
     */
    private EfunLogoutListener cancelListener;

    /**
     * Builds the dialog with no cancel listener, so backing out only closes it.
     */
    public ManageDialog(final Activity activity, EfunLogoutListener logoutListener) {
        this(activity, logoutListener, null);
    }

    public ManageDialog(final Activity activity, EfunLogoutListener logoutListener, EfunLogoutListener cancelListener) {
        super(activity);
        this.logoutListener = logoutListener;
        this.cancelListener = cancelListener;
        // Both listeners are assigned before init runs, because init starts the request whose
        // answer builds buttons that read them.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Touching outside does not close the dialog, so leaving without an action goes through
        // the back key or the back button, and both notify the cancel listener.
        this.setCanceledOnTouchOutside(false);
        //去除边框和background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before content is added, so this comes before
        // setContentView below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //大小
        int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_height);
        int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_width);
        // The dialog size comes from dimension resources and is applied as the content view's
        // layout params.
        ViewGroup.LayoutParams dialogParams = new ViewGroup.LayoutParams(width, height);
        //view
        view = LayoutInflater.from(getContext()).inflate(R.layout.e_twui4_dialog_manage, null);
        setContentView(view, dialogParams);

        //title
        TextView title = view.findViewById(R.id.title);
        title.setText(ResourceUtil.getString(getContext(), "e_twui4_account_manage"));

        //用户头像
        String autoLoginIcon = DataHelper.getAutoLoginIcon(getContext());
        // With no stored icon, the layout's own image stays; with one, Glide shows the default
        // user icon until the stored image loads.
        if (!TextUtils.isEmpty(autoLoginIcon)) {
            RoundImageView userIcon = view.findViewById(R.id.manage_user_icon);
            Glide.with(getContext()).load(autoLoginIcon).placeholder(R.drawable.e_twui4_default_user_icon).into(userIcon);
        }

        //回退按钮
        view.findViewById(R.id.manage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(true);
            }
        });
        //调用接口检测第三方是否绑定
        final String thirdPlateId = DataHelper.getAutoLoginThirdPlateId(getContext());
        // Buttons are laid out only once this request answers, on success or failure, so the
        // button rows stay empty while it is in flight.
        getUserInfo(thirdPlateId, DataHelper.getAutoLoginType(getContext()), new TwCheckThirdHasBindEfunCallback() {
            @Override
            public void onFinish(boolean canBindEfun) {
                // Code "1000" (not bound yet) allows the bind button. Code "1015", any other code
                // and a failed request do not.
                layoutButtons(canBindEfun);
            }
        });
    }

    //键盘事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 acts only on the first press of a held key, so the cancel listener
        // is not called again for each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cancel(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * notifyCancelListener is false when the dialog closes because an action was taken (bind,
     * change password, logout), so the cancel listener fires only for a plain back-out.
     */
    private void cancel(boolean notifyCancelListener) {
        if (notifyCancelListener && cancelListener != null) {
            cancelListener.afterLogout();
        }
        cancel();
    }

    /**
     * Reports whether a bind button should be shown; getUserInfo calls it exactly once per
     * response or failure.
     */
    private interface TwCheckThirdHasBindEfunCallback {
        void onFinish(boolean canBindEfun);
    }

    /**
     * 打开导航（外链接
     *
     * @param url
     */
    private void sendIntent(String url) {
        // Any failure to start a viewer, such as no app handling the URL, is caught and printed,
        // and the dialog stays open.
        try {
            LogUtil.i("url : " + url);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));// Url 就是你要打开的网址
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用接口检测第三方是否绑定
     */
    private void getUserInfo(String loginid, String loginType, final TwCheckThirdHasBindEfunCallback callback) {
        // One timestamp value feeds both the signature input and the timestamp parameter, so the
        // two always match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The request goes to the preferred login domain, with the spare domain given as the
        // alternative.
        EfunHttpRequest.Builder builder = new EfunHttpRequest.Builder()
                .url(LoginService.getLoginPreferredDomain(getContext()), LoginService.getLoginSpareDomain(getContext()), "third_hasBindEfun.shtml");
        // signature is the MD5 of app key, timestamp and loginid joined in that order; for key K,
        // timestamp T and loginid 42, the hashed text is "KT42".
        builder.param("loginid", loginid)
                .param("thirdPlate", loginType)
                .param("eid", EfunLocalUtil.getEfunUUid(getContext()))
                .param("appPlatform", EfunResConfiguration.getAppPlatform(getContext()))
                .param("partner", "efun")
                .param("hasBindEfun", "true")
                .param("gameCode", EfunResConfiguration.getGameCode(getContext()))
                .param("signature", EfunStringUtil.toMd5(EfunResConfiguration.getAppKey(getContext()) + timestamp + loginid, false))
                .param("timestamp", timestamp)
                .param("language", EfunResConfiguration.getSDKLanguage(getContext()))
                .context(getContext()).
                requestType(EfunHttpRequest.RequestType.post).postJson(false).callback(String.class, new EfunHttpRequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // A missing code matches neither case, so it takes the default branch: the
                    // server message is shown and the bind button is hidden.
                    String code = jo.optString("code");
                    switch (code) {
                        case "1000":
                            callback.onFinish(true);
                            break;
                        case "1015":
                            callback.onFinish(false);
                            break;
                        default:
                            // Any other code shows the server's message text to the user before
                            // reporting false.
                            Toast.makeText(ManageDialog.this.getContext(), jo.optString("message"), Toast.LENGTH_SHORT).show();
                            callback.onFinish(false);
                            break;
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is treated like a failed request.
                    e.printStackTrace();
                    callback.onFinish(false);
                }
            }

            @Override
            public void onFailed(String error) {
                // A transport failure shows the error text and still reports false, so the buttons
                // are laid out without a bind option.
                Toast.makeText(ManageDialog.this.getContext(), error, Toast.LENGTH_SHORT).show();
                callback.onFinish(false);
            }
        }).build().execute();
    }

    /**
     * Root of the inflated layout, set in init and searched in layoutButtons for the user-name
     * view.
     */
    private View view;

    /**
     * 按钮布局
     */
    public void layoutButtons(boolean canBindEfun) {
        //根据自动登录类型显示用户名
        String loginType = DataHelper.getAutoLoginType(getContext());
        // Picks the displayed name from the stored auto-login type, then builds the button list in
        // a fixed order (bind or change password, official site, Facebook, baha site, logout) and
        // spreads it over three rows. For an unmatched login type, the name view keeps the
        // layout's own text.
        TextView userName = view.findViewById(R.id.manage_user_name);

        // Stays empty unless the login is an efun account, directly or through eapp; the
        // change-password button appears only when it is non-empty.
        String efunAccount = "";
        if ("efun".equals(loginType)) {
            efunAccount = DataHelper.getLastAccount(getContext());
            userName.setText(efunAccount);
        } else if ("fb".equals(loginType)) {
            //显示facebook账号昵称
            userName.setText(DataHelper.getFacebookAccountName(getContext()));
        } else if ("google".equals(loginType)) {
            //显示google账号名称
            userName.setText(DataHelper.getGoogleAccountName(getContext()));
        } else if ("baha".equals(loginType)) {
            userName.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_baha"));
        } else if ("mac".equals(loginType)) {
            userName.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_mac"));
        } else if ("eapp".equals(loginType)) {
            // For eapp logins a second stored type chooses the name, and only an efun type there
            // yields an account that can change its password.
            String loginTypeForEapp = DataHelper.getEappLoginType(getContext());
            if ("efun".equals(loginTypeForEapp)) {
                efunAccount = DataHelper.getEappAccountName(getContext());
                userName.setText(efunAccount);
            } else if ("fb".equals(loginTypeForEapp)) {
                userName.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_facebook"));
            } else if ("google".equals(loginTypeForEapp)) {
                userName.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_google"));
            } else if ("baha".equals(loginTypeForEapp)) {
                userName.setText(ResourceUtil.getString(getContext(), "e_twui4_auto_baha"));
            }
        }

        //bind_efun 绑定efun账号按钮-> 仅第三方登录且当前账号未绑定efun时才显示。
        //change_pw 修改密码按钮-> 仅efun账号登录时才显示。
        ArrayList<ManageButton> buttonsList = new ArrayList<>();
        // The bind dialog is given this stored login type, which is read separately from the
        // auto-login type used for the name above.
        String thirdPlateType = DataHelper.getLoginType(getContext());
        LogUtil.i("loginType " + thirdPlateType);
        String thirdPlateId = DataHelper.getAutoLoginThirdPlateId(getContext());
        LogUtil.i("thirdPlateId " + thirdPlateId);
        // True whenever a third-party platform id is stored; combined with the server's answer it
        // selects the bind button, which takes priority over change password.
        final boolean hasNotBindEfun = !TextUtils.isEmpty(thirdPlateId);
        if (hasNotBindEfun && canBindEfun) {
            ManageButton bindButton = new ManageButton(getContext(), "type_bind");
            bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Backing out of the bind dialog calls afterLogout, taking over the notice
                    // this dialog skips when it closes with cancel(false).
                    ThirdBindDialog dialog = new ThirdBindDialog(getAty(), thirdPlateType, thirdPlateId);
                    dialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.afterLogout();
                            }
                        }
                    });
                    dialog.show();
                    // Closed after the new dialog is shown and without notifying, so only one
                    // cancel notice reaches the listener.
                    cancel(false);
                }
            });
            buttonsList.add(bindButton);
        } else if (!TextUtils.isEmpty(efunAccount)) {
            //efun账号登录时显示修改密码
            ManageButton changePw = new ManageButton(getContext(), "type_change");
            final String finalEfunAccount = efunAccount;
            changePw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same hand-off as the bind button: the change-password dialog's cancel
                    // notifies the listener, and this dialog closes silently.
                    ChangeDialog changeDialog = new ChangeDialog(getAty(), finalEfunAccount);
                    changeDialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (cancelListener != null) {
                                cancelListener.afterLogout();
                            }
                        }
                    });
                    changeDialog.show();
                    cancel(false);
                }
            });
            buttonsList.add(changePw);
        }
        // Each link button appears only when its URL is stored, and it reads the URL again at
        // click time rather than reusing the value checked here.
        String url = DataHelper.getManageOfficialWebsite(getContext());
        if (!TextUtils.isEmpty(url)) {
            ManageButton officialWeb = new ManageButton(getContext(), "type_official_website");
            officialWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendIntent(DataHelper.getManageOfficialWebsite(getContext()));
                }
            });
            buttonsList.add(officialWeb);
        }

        String facebookUrl = DataHelper.getManageFacebookWebsite(getContext());
        if (!TextUtils.isEmpty(facebookUrl)) {
            ManageButton facebook = new ManageButton(getContext(), "type_facebook");
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendIntent(DataHelper.getManageFacebookWebsite(getContext()));
                }
            });
            buttonsList.add(facebook);
        }
        String bahaUrl = DataHelper.getManageBahaWebsite(getContext());
        if (!TextUtils.isEmpty(bahaUrl)) {
            ManageButton baha = new ManageButton(getContext(), "type_baha");
            baha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendIntent(DataHelper.getManageBahaWebsite(getContext()));
                }
            });
            buttonsList.add(baha);
        }
        // Logout is offered only when a logout listener was supplied.
        if (logoutListener != null) {
            ManageButton logoutButton = new ManageButton(getContext(), "type_logout");
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored auto-login data is cleared before the listener runs, and the dialog
                    // then closes without notifying the cancel listener.
                    DataHelper.clearAutoLoginInfo(ManageDialog.this.getContext());
                    logoutListener.afterLogout();
                    TrackUtil.eventLog(ManageDialog.this.getContext(), "autoLoginOut");
                    cancel(false);
                }
            });
            buttonsList.add(logoutButton);
        }
        //按钮宽度
        int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_manage_item_width_in);
        LinearLayout layout1 = findViewById(R.id.manage_btn_layout_1);
        LinearLayout layout2 = findViewById(R.id.manage_btn_layout_2);
        LinearLayout layout3 = findViewById(R.id.manage_btn_layout_3);

        //按钮不少于4个时每行两个
        if (buttonsList.size() >= 4) {
            // With four or five buttons, rows one and two each hold two equal-weight buttons and a
            // fifth goes to row three; the list never exceeds five, since bind and change password
            // exclude each other.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            // Margins are in pixels.
            lp.setMargins(20, 0, 20, 0);
            layout1.addView(buttonsList.get(0), lp);
            layout1.addView(buttonsList.get(1), lp);
            layout2.addView(buttonsList.get(2), lp);
            layout2.addView(buttonsList.get(3), lp);
            if (buttonsList.size() >= 5) {
                layout3.addView(buttonsList.get(4), lp);
            }
        } else {
            //否则每行一个
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

            // With fewer than four buttons, rows one and two each hold one centered fixed-width
            // button; for example, change password, official site and logout put logout alone in
            // row three.
            lp.setMargins(20, 0, 20, 0);
            if (buttonsList.size() >= 3) {
                // Row three uses full-size params instead of the fixed width, so a third button
                // spans the row.
                layout3.addView(buttonsList.get(2), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            if (buttonsList.size() >= 2) {
                layout2.setGravity(Gravity.CENTER);
                layout2.addView(buttonsList.get(1), lp);
            }
            if (buttonsList.size() >= 1) {
                layout1.setGravity(Gravity.CENTER);
                layout1.addView(buttonsList.get(0), lp);
            }
        }
    }
}
