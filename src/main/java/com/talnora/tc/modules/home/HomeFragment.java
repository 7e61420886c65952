/*
 * Builds the home login screen and turns each button press into a login path. initViews lays out
 * the character buttons and icon buttons supplied by HomeViewManager, and every button reports
 * back through onClick with a type string. onClick first checks the protocol checkbox, then
 * handleClickEvent starts one of four things: a presenter login, the storage-permission flow for
 * "mac", the external authorization app for "efun", or a replacement fragment. HomePresenter is
 * attached in initViews and detached in onDestroy, and in between it calls back into loginSucceed,
 * macNoticeDialog and macWarnDialog. Permission answers arrive in onRequestPermissionsResult and
 * authorization answers in onActivityResult.
 */
package com.talnora.tc.modules.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.protocol.ProtocolDialog;
import com.talnora.tc.modules.register.RegisterFragment;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.CharacterButton;
import com.talnora.tc.widget.MessageDialog;
import com.talnora.tc.widget.PrePermissionDialog;
import com.talnora.tc.widget.ZoomButton;

import java.util.List;

public class HomeFragment extends BaseFragment implements HomeOnClickListener, HomeContract.View {

    public static final String FLAG = "Flag_Home";
    //efun 请求码
    public static final int AUTH_LOGIN_REQUEST_CODE = 1007;
    //efun 授权登录成功结果码
    public static final int AUTH_LOGIN_RESULT_SUCCESS = 63333;
    //efun 授权登录失败结果码
    public static final int AUTH_LOGIN_RESULT_FAILED = 62222;
    /**
     * Key in "Efun.db" marking that the pre-permission dialog has been shown. Once it is set,
     * later device logins skip that dialog and go straight to the system permission prompt.
     */
    private static final String PERMISSION_PREDIALOG_SHOWED = "permission_predialog_showed";
    /**
     * Request code checked in onRequestPermissionsResult. Permission results with any other code
     * are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 21;
    /**
     * Created with the fragment, but it is only attached in initViews and detached in onDestroy,
     * so presenter callbacks reach this view only between those two calls.
     */
    private HomePresenter mHomePresenter = new HomePresenter();
    /**
     * Protocol checkbox. Its state decides in onClick whether a login starts at once or first
     * shows the agreement prompt, and several dialogs set it back to checked.
     */
    private CheckBox mCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_home;
    }

    /**
     * A first string becomes a full-width button at the top. Exactly two strings put the second
     * full-width at the bottom. Three or more put the second and third side by side in a bottom
     * row, and strings past index 2 are not used. A null or empty array adds no character buttons.
     */
    @Override
    protected void initViews() {
        // Attached before any button exists, so no click can reach the presenter while it has no
        // view.
        mHomePresenter.attachView(this);
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        final int buttonHeight = (int) getResources().getDimension(R.dimen.e_twui4_home_btn_height);
        // This is the gap on each side of the shared bottom row. For example, buttonHeight = 48 px gives
        // space = 6, so the two buttons sit 12 px apart.
        final int space = buttonHeight / 8;
        mCheckBox = mLayout.findViewById(R.id.home_check_box);
        RelativeLayout characterLayout = mLayout.findViewById(R.id.home_character_layout);
        String[] buttons = HomeViewManager.getCharacterButtons(getContext());
        if (buttons != null && buttons.length >= 1) {
            // The single top button and the single bottom button pass true as the third argument,
            // while the two buttons sharing the bottom row use the two-argument constructor.
            CharacterButton characterButton = new CharacterButton(getContext(), buttons[0], true);
            characterButton.setHomeOnClickListener(this);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            characterLayout.addView(characterButton, relativeParams);

            if (buttons.length >= 2) {
                LogUtil.i("characterButtons.length : " + buttons.length);
                if (buttons.length >= 3) {
                    CharacterButton characterBtn1 = new CharacterButton(getContext(), buttons[1]);
                    characterBtn1.setHomeOnClickListener(this);
                    CharacterButton characterBtn2 = new CharacterButton(getContext(), buttons[2]);
                    characterBtn2.setHomeOnClickListener(this);

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setBackgroundColor(Color.TRANSPARENT);
                    // Both children use width MATCH_PARENT with weight 1, so the row is split
                    // evenly between them, minus the margins set next.
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight, 1);
                    params1.rightMargin = space;
                    linearLayout.addView(characterBtn1, params1);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight, 1);
                    params2.leftMargin = space;
                    linearLayout.addView(characterBtn2, params2);

                    RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
                    relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    characterLayout.addView(linearLayout, relativeParams2);
                } else {
                    // This branch means exactly two strings, so the second button fills the bottom
                    // edge alone.
                    CharacterButton characterButton2 = new CharacterButton(getContext(), buttons[1], true);
                    characterButton2.setHomeOnClickListener(this);
                    RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
                    relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    characterLayout.addView(characterButton2, relativeParams2);
                }
            }
        }

        LinearLayout iconLayout = mLayout.findViewById(R.id.home_icon_layout);
        String[] icons = HomeViewManager.getIconButtons(getContext());
        final int iconSize = (int) getResources().getDimension(R.dimen.e_twui4_home_icon_height);
        // Each icon string gets a square ZoomButton of weight 1 with half-size margins on both
        // sides. A null or empty array leaves the icon row empty.
        if (icons != null && icons.length >= 1) {
            for (String icon : icons) {
                ZoomButton zoomButton = new ZoomButton(getContext(), icon);
                zoomButton.setHomeOnClickListener(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize, 1);
                // Half the icon size goes on each side. For example, iconSize = 40 gives 20 + 20, so
                // neighbouring icons are 40 px apart.
                params.leftMargin = params.rightMargin = (int) (iconSize * 0.5);
                iconLayout.addView(zoomButton, params);
            }
        }
        // Runs after the buttons are built, and only changes views that already exist in the
        // layout.
        localization();
    }

    /**
     * Does nothing for Traditional Chinese. Otherwise it swaps in the logo drawable found by name
     * and replaces the label and both protocol texts with strings looked up by name.
     */
    private void localization() {
        if (!ResourceUtil.isTraditionalChinese(getContext())) {
            int efunTwLogo = ResourceUtil.getDrawableId(getContext(), "e_twui4_efun_logo");
            // A resolved id of 0 is skipped, so the layout keeps its default logo.
            if (efunTwLogo != 0) {
                ImageView logoView = mLayout.findViewById(R.id.home_logo);
                Glide.with(getContext()).load(efunTwLogo).into(logoView);
            }

            TextView label = mLayout.findViewById(R.id.home_label);
            label.setText(getString("e_twui4_home_other_ways"));

            TextView protocolPre = mLayout.findViewById(R.id.home_protocol_pre);
            protocolPre.setText(getString("e_twui4_protocol_pre"));

            TextView protocol = mLayout.findViewById(R.id.home_protocol);
            protocol.setText(getString("e_twui4_home_protocol"));
        }
    }

    /**
     * Sets up two listeners: the checkbox logs "cancelItem" only when it becomes unchecked, and
     * the underlined protocol text opens the agreement dialog.
     */
    @Override
    protected void initListener() {
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked)
                    TrackUtil.eventLog(getContext(), "cancelItem");
            }
        });

        TextView protocol = mLayout.findViewById(R.id.home_protocol);
        // ORs in the underline flag so the paint flags already set on the text are kept.
        protocol.getPaint().setFlags(protocol.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "checkItem");
                String protocolUrl = DataHelper.getProtocolUrl(getAty());
                // TextUtils.isEmpty covers both null and "", so either case falls back to the
                // fixed default agreement page.
                if (TextUtils.isEmpty(protocolUrl)) {
                    protocolUrl = "https://terms.example/agreement.html";
                }

                // Agree checks the box and disagree clears it, while cancel leaves it as it was.
                final ProtocolDialog dialog = new ProtocolDialog(getAty(), protocolUrl, new ProtocolDialog.CallBack() {
                    @Override
                    public void onAgree() {
                        mCheckBox.setChecked(true);
                    }

                    @Override
                    public void onDisagree() {
                        mCheckBox.setChecked(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * With the box checked, the click goes straight to handleClickEvent. With it unchecked, a
     * prompt appears: its left button, its right button and cancelling it all re-check the box,
     * but only the right button continues with the captured type.
     */
    @Override
    public void onClick(View v, final String type) {
        boolean isProtocol = mCheckBox.isChecked();
        LogUtil.d("HomeOnClickListener isProtocol: " + isProtocol);
        if (!isProtocol) {
            final MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage(getString("e_twui4_d_protocol_home"));
            dialog.setLeftButton(getString("e_twui4_d_protocol_left"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.setChecked(true);
                    TrackUtil.eventLog(getContext(), "loginCancelRead");
                    dialog.cancel();
                }
            });
            dialog.setRightButton(getString("e_twui4_enter_game"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is checked before the login starts, so a later click skips this
                    // prompt.
                    mCheckBox.setChecked(true);
                    handleClickEvent(type);
                    TrackUtil.eventLog(getContext(), "loginCancelEnter");
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mCheckBox.setChecked(true);
                }
            });
            dialog.show();
        } else {
            handleClickEvent(type);
        }
    }

    /**
     * Switches on the button's type string, and Java's string switch throws NullPointerException
     * for a null type. Most branches log both a plain event and a deny event, while "baha" and
     * "efun_register" log only the plain one. Unknown types are only logged as errors.
     */
    private void handleClickEvent(String type) {
        LogUtil.d("HomeOnClickListener onClick: " + type);
        switch (type) {
            case "google":
                TrackUtil.eventLog(getContext(), "gooPeLogin");
                TrackUtil.eventLogWithDeny(getContext(), "rejectGoogleLogin");
                mHomePresenter.googleLogin();
                break;
            case "fb":
                TrackUtil.eventLog(getContext(), "fbPeLogin");
                TrackUtil.eventLogWithDeny(getContext(), "rejectFBLogin");
                mHomePresenter.facebookLogin(getActivity());
                break;
            case "baha":
                TrackUtil.eventLog(getContext(), "bahaPeLogin");
                mHomePresenter.bahaLogin();
                break;
            case "mac":
                TrackUtil.eventLog(getContext(), "devicePeLogin");
                TrackUtil.eventLogWithDeny(getContext(), "rejectDeviceLogin");
                checkPermission();
                break;
            case "efun":
                TrackUtil.eventLog(getContext(), "efunLogin");
                TrackUtil.eventLogWithDeny(getContext(), "rejectEfunLogin");
                // When no installed activity answers the authorization intent, the flow falls back
                // to the in-app LoginFragment.
                if (isAppIntentAvailable()) {
                    efunAuthor();
                } else {
                    replaceFragment(new LoginFragment());
                }
                break;
            case "efun_register":
                TrackUtil.eventLog(getContext(), "regAggPageReg");
                replaceFragment(new RegisterFragment());
                break;
            default:
                LogUtil.e("handleClickEvent,unexpected type!");
        }
    }

    /**
     * Device login goes ahead at once when the storage permission is already granted or when
     * EfunLocalUtil.isPrivateUUID returns true. Otherwise the first attempt shows the
     * pre-permission dialog and asks the system only when that dialog is cancelled. Later attempts
     * ask the system directly.
     */
    private void checkPermission() {
        boolean granted = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted && !EfunLocalUtil.isPrivateUUID(getContext())) {
            if (EfunDatabase.getSimpleBoolean(getContext(), "Efun.db", PERMISSION_PREDIALOG_SHOWED)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {
                PrePermissionDialog dialog = new PrePermissionDialog(getContext());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                });
                dialog.show();
                // The flag is saved as soon as the dialog is shown, not when it closes, so the
                // dialog never appears a second time even if it is left open.
                EfunDatabase.saveSimpleInfo(getContext(), "Efun.db", PERMISSION_PREDIALOG_SHOWED, true);
            }
        } else {
            mHomePresenter.macLogin();
        }
    }

    /**
     * A null result is ignored. Each known login type logs its own event with the user id and
     * sign, and an unknown type skips logging but still completes. String.valueOf lets getUserId
     * be of any type, and a null login type would throw in the string switch.
     */
    @Override
    public void loginSucceed(LoginParameters parameters) {

        if (parameters == null) return;

        switch (parameters.getLoginType()) {
            case "eapp":
                TrackUtil.eventLog(getContext(), "appLogin",
                        String.valueOf(parameters.getUserId()), parameters.getSign());
                break;
            case "fb":
                TrackUtil.eventLog(getContext(), "fbLogin",
                        String.valueOf(parameters.getUserId()), parameters.getSign());
                break;
            case "google":
                TrackUtil.eventLog(getContext(), "gooLogin",
                        String.valueOf(parameters.getUserId()), parameters.getSign());
                break;
            case "baha":
                TrackUtil.eventLog(getContext(), "bahaLogin",
                        String.valueOf(parameters.getUserId()), parameters.getSign());
                break;
            case "mac":
                TrackUtil.eventLog(getContext(), "deviceLogin",
                        String.valueOf(parameters.getUserId()), parameters.getSign());
                break;
            default:
                break;
        }
        EfunTwuiEntrance.loginSucceed(getContext(), parameters);
        // Finishing the host activity ends the login UI after EfunTwuiEntrance has been told of
        // the result.
        getActivity().finish();
    }

    /**
     * An empty or null message returns early without logging in, so the caller decides what
     * happens then. The left button completes the login with the same params, and the right button
     * opens ThirdFragment without logging in.
     */
    @Override
    public void macNoticeDialog(final LoginParameters params) {
        if (TextUtils.isEmpty(params.getMessage())) return;

        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(params.getMessage());
        dialog.setLeftButton(getString("e_twui4_enter_game"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                loginSucceed(params);
            }
        });
        dialog.setRightButton(getString("e_twui4_bind_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                replaceFragment(new ThirdFragment());
            }
        });
        dialog.show();
    }

    /**
     * Unlike macNoticeDialog, there is no way here to continue the device login. The left button
     * just closes the dialog so another method can be chosen, and the right button opens
     * ThirdFragment.
     */
    @Override
    public void macWarnDialog(String message) {
        if (TextUtils.isEmpty(message)) return;

        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(message);
        dialog.setLeftButton(getString("e_twui4_other_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setRightButton(getString("e_twui4_bind_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                replaceFragment(new ThirdFragment());
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.i("HomeFragment onRequestPermissionsResult");

        // An empty results array, which Android delivers when a request is interrupted, is
        // ignored. Only one permission is ever requested, so the first entry decides the outcome.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults != null && grantResults.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mHomePresenter.macLogin();
                TrackUtil.eventLog(getContext(), "androidAgree");
            } else {
                // shouldShowRequestPermissionRationale returns false once the user has chosen not
                // to be asked again. showDenyDialog then points to the settings page instead of
                // asking again.
                showDenyDialog(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
                TrackUtil.eventLog(getContext(), "androidReject");
                TrackUtil.setPermissionDeny(true);
            }
        }
    }

    /**
     * When isOnce is true, the right button asks for the permission again. When it is false, the
     * right button opens this app's system settings page, since the prompt would no longer appear.
     * The left button only closes the dialog in both cases.
     */
    private void showDenyDialog(boolean isOnce) {
        final MessageDialog dialog = new MessageDialog(getContext());
        if (!isOnce) {
            dialog.setMessage(getString("e_twui4_pd_set_content"));
            dialog.setRightButton(getString("e_twui4_pd_set_goon"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Builds a package URI from the host activity's package name, so the settings
                    // screen opens on this app's details.
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(intent);
                }
            });
        } else {
            dialog.setMessage(getString("e_twui4_pd_deny_content"));
            dialog.setRightButton(getString("e_twui4_pd_goon"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                }
            });
        }

        dialog.setLeftButton(getString("e_twui4_other_login"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * The host activity must implement PageContainer, or the cast throws ClassCastException.
     * showManager here is paired with hideManager in onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((PageContainer) getActivity()).showManager();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((PageContainer) getActivity()).hideManager();
    }


    // whether an app handling the efun authorization intent is installed
    private boolean isAppIntentAvailable() {
        final PackageManager packageManager = getContext().getPackageManager();
        final Intent intent = new Intent("com.talnora.game.tw.authorizationgametoplatform");
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A size above zero means at least one activity matched the action with the default
        // category.
        return list.size() > 0;
    }

    // asks the efun platform app to authorize this game
    private void efunAuthor() {
        Intent intent = new Intent("com.talnora.game.tw.authorizationgametoplatform");
        Bundle bundle = new Bundle();
        String gameName;
        // If the app's own label cannot be found, the game name becomes empty and the request is
        // still sent.
        try {
            PackageManager packageManager = getContext().getApplicationContext().getPackageManager();
            gameName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(getContext().getPackageName(), 0))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            gameName = "";
        }
        bundle.putString("GAMECODE", EfunResConfiguration.getGameCode(getContext()));
        bundle.putString("GAMENAME", gameName);
        // The game code and name travel together in one nested bundle under a single extra.
        intent.putExtra("DATA_KEY", bundle);
        // The answer comes back to onActivityResult with AUTH_LOGIN_REQUEST_CODE.
        startActivityForResult(intent, AUTH_LOGIN_REQUEST_CODE);
        TrackUtil.eventLog(getContext(), "appAuth");
    }

    /**
     * A success code with non-null data passes the four returned strings to eappLogin. The failure
     * code opens LoginFragment. Any other result code, or success with null data, does nothing and
     * leaves the home screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("HomeFragment", "onActivityResult,requestCode " + requestCode + " ,resultCode " + resultCode);

        /*
         * AUTH_LOGIN_RESULT_SUCCESS 授权登陆成功结果码 ,
         * AUTH_LOGIN_RESULT_FAILED  授权登陆失败结果码
         * 授权成功返回相关用户信息:
         * USERUID:userId
         * USERSIGN:sign
         * USERNAME:userName
         * LOGINTYPE:LoginType  - 登录方式
         */

        if (requestCode == AUTH_LOGIN_REQUEST_CODE && AUTH_LOGIN_RESULT_SUCCESS == resultCode && data != null) {
            //success
            LogUtil.i("efun 平台登陆", "用户允许授权");
            // getStringExtra returns null for a missing extra, and such nulls are passed to
            // eappLogin unchanged.
            String userId = data.getStringExtra("USERUID");
            String sign = data.getStringExtra("USERSIGN");
            String name = data.getStringExtra("USERNAME");
            String loginType = data.getStringExtra("LOGINTYPE");
            // The sign is read but not included in this log line.
            LogUtil.i("efun", "USERUID:" + userId + "\n"
                    + "USERNAME:" + name + "\n"
                    + "LOGINTYPE:" + loginType
            );
            mHomePresenter.eappLogin(userId, sign, name, loginType);

        } else if (requestCode == AUTH_LOGIN_REQUEST_CODE && AUTH_LOGIN_RESULT_FAILED == resultCode) {
            //failed
            LogUtil.i("efun 平台登陆", "用户取消授权");
            replaceFragment(new LoginFragment());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached last, so presenter callbacks that finish after this point find no view.
        mHomePresenter.detachView();
    }

    @Override
    public String getFlag() {
        // Returns the same FLAG constant every time, which identifies this fragment by its flag.
        return FLAG;
    }

}
