/*
 * Second step of password recovery: it requests a verification code for the account and channel
 * chosen on the first screen, then submits that code with a new password. onCreate reads account,
 * type and content from the arguments and attaches both presenters. initViews wires the code
 * button, the two password fields with their visibility toggles, and the confirm button.
 * RetrievePassPresenter calls toastVerificationCode once a code is sent, which shows the
 * destination partly hidden. It calls changeSucceed after the reset, which stores the new
 * credentials and switches to LoginFragment. The LoginContract.View methods complete a login by
 * notifying EfunTwuiEntrance, after a VIP dialog is dismissed when one is shown.
 */
package com.talnora.tc.modules.retrievepass;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.login.LoginContract;
import com.talnora.tc.modules.login.LoginFragment;
import com.talnora.tc.modules.login.LoginPresenter;
import com.talnora.tc.modules.vip.VipDialog;
import com.talnora.tc.network.been.UserAuthMsgResponse;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.SPUtil;
import com.talnora.tc.widget.ConfirmButton;
import com.talnora.tc.widget.VerificationCodeButton;

/**
 * 忘记密码（界面2）
 */

public class RetrieveFragment extends BaseFragment implements RetrieveContract.View,
        LoginContract.View {

    /**
     * Matches ConfirmAccountFragment.FLAG.
     */
    public static final String FLAG = "Flag_RetrievePassword";

    /**
     * Bundle keys that ConfirmAccountFragment.handleBindState writes and onCreate here reads back.
     */
    public static final String BUNDLE_KEY_ACCOUNT = "Bundle_Key_Account";

    /**
     * Holds BUNDLE_VALUE_PHONE or BUNDLE_VALUE_EMAIL; the presenter also sends this value as the
     * type parameter.
     */
    public static final String BUNDLE_KEY_TYPE = "Bundle_Key_Type";

    /**
     * The bound phone number or email address from the server reply, used here only to build the
     * code-sent message.
     */
    public static final String BUNDLE_KEY_CONTENT = "Bundle_Key_Content";

    /** 邮箱 */
    public static final String BUNDLE_VALUE_EMAIL = "0";

    /** 电话号码 */
    public static final String BUNDLE_VALUE_PHONE = "1";

    /** 邮箱符号 */
    private static final String EMAIL_SYMBOL = "@";

    /** 验证码的时间 */
    private static final String VERIFICATION_CODE_TIME = "Verification_Code_Time_Retrieve";

    /**
     * Both presenters are attached in onCreate and detached in onDestroy.
     */
    private RetrievePassPresenter mRetrievePassPresenter = new RetrievePassPresenter();
    private LoginPresenter mLoginPresenter = new LoginPresenter();

    /**
     * Copied from the arguments in onCreate; they stay null when no arguments were set.
     */
    private String account, type, content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here, such as absent arguments, is only printed, so the fields keep their
        // earlier values, which are null on a new instance.
        try {
            account = getArguments().getString(BUNDLE_KEY_ACCOUNT);
            type = getArguments().getString(BUNDLE_KEY_TYPE);
            content = getArguments().getString(BUNDLE_KEY_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i("account  -->  " + account);

        mRetrievePassPresenter.attachView(this);
        mLoginPresenter.attachView(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_retrieve;
    }

    @Override
    protected void initViews() {
        // title
        RelativeLayout retrieveTitle = mLayout.findViewById(R.id.retrieve_title);
        retrieveTitle.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) retrieveTitle.findViewById(R.id.title)).setText(getString("e_twui4_forget_password"));
        // verification
        LinearLayout verificationLayout = mLayout.findViewById(R.id.retrieve_verification);
        final EditText verifyCode = verificationLayout.findViewById(R.id.verification_code);
        final VerificationCodeButton verifiBtn = verificationLayout.findViewById(R.id.verification_btn);
        verifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press time is stored before the request, so it outlives this screen.
                long time = System.currentTimeMillis();
                SPUtil.saveLong(getContext(), VERIFICATION_CODE_TIME, time);
                verifiBtn.setClickedTime(time);
                // Uses the account and channel from the arguments, not anything typed on this
                // screen.
                mRetrievePassPresenter.getVerificationCode(account, type);
            }
        });
        // Loads the last stored press time into the button, so a press made on an earlier visit
        // carries over to this instance.
        verifiBtn.setClickedTime(SPUtil.getLong(getContext(), VERIFICATION_CODE_TIME));
        // new password
        LinearLayout passwordLayout = mLayout.findViewById(R.id.retrieve_password);
        ((TextView) passwordLayout.findViewById(R.id.hint)).setText(getString("e_twui4_new_pass"));
        final EditText pass = passwordLayout.findViewById(R.id.password);
        CheckBox eye = passwordLayout.findViewById(R.id.eye);
        eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    pass.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // new password again
        LinearLayout passwordAgainLayout = mLayout.findViewById(R.id.retrieve_password_again);
        ((TextView) passwordAgainLayout.findViewById(R.id.hint)).setText(R.string.e_twui4_confirm_new_pass);
        final EditText passAgain = passwordAgainLayout.findViewById(R.id.password);
        CheckBox eyeAgain = passwordAgainLayout.findViewById(R.id.eye);
        eyeAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same toggle for the confirmation field, driven by its own checkbox.
                    passAgain.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        mLayout.findViewById(R.id.retrieve_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are only trimmed here; emptiness, the 6 to 18 length range and equality
                // are checked in the presenter before any request is sent.
                mRetrievePassPresenter.changePassword(account, pass.getText().toString().trim(),
                        passAgain.getText().toString().trim(), type, verifyCode.getText().toString().trim());
            }
        });

        // Runs after the listeners are set, and only replaces texts and hints.
        localization();
    }

    /**
     * 本地化
     */
    private void localization() {
        // 非繁体中文
        if (!ResourceUtil.isTraditionalChinese(getContext())) {
            // 标题
            TextView retrieveLabel = mLayout.findViewById(R.id.retrieve_label);
            retrieveLabel.setText(getString("e_twui4_retrieve_label_b"));
            // 验证码
            LinearLayout retrieveVerification = mLayout.findViewById(R.id.retrieve_verification);
            TextView verifyHint = retrieveVerification.findViewById(R.id.verification_code_hint);
            verifyHint.setText(getString("e_twui4_verify"));
            EditText verifyCode = retrieveVerification.findViewById(R.id.verification_code);
            verifyCode.setHint(getString("e_twui4_verify_hint"));
            // 新密码
            LinearLayout passwordLayout = mLayout.findViewById(R.id.retrieve_password);
            EditText etPassword = passwordLayout.findViewById(R.id.password);
            etPassword.setHint(getString("e_twui4_password_hint"));
            // 确认密码
            LinearLayout passwordAgainLayout = mLayout.findViewById(R.id.retrieve_password_again);
            TextView passwordAgainHint = passwordAgainLayout.findViewById(R.id.hint);
            // The confirmation field's label uses a different string key from the one set in
            // initViews.
            passwordAgainHint.setText(getString("e_twui4_password"));
            EditText etPasswordAgain = passwordAgainLayout.findViewById(R.id.password);
            etPasswordAgain.setHint(getString("e_twui4_password_hint"));
            // 确认修改
            ConfirmButton change = mLayout.findViewById(R.id.retrieve_confirm);
            change.setText(getString("e_twui4_retrieve_confirm"));
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void handleBindState(UserAuthMsgResponse response) {

    }

    @Override
    public void toastVerificationCode() {
        // type chooses the message; any value other than the phone or email constant shows
        // nothing.
        if (BUNDLE_VALUE_PHONE.equals(type)) {  // 发送的手机号

            String phone;
            // Only the last four digits are shown, so "0912345678" becomes "5678"; a number of
            // four digits or fewer is shown whole.
            if (content.length() > 4) {  // 超过4位的取后4位，否则直接使用传进来的手机号
                phone = content.substring(content.length() - 4, content.length());
            } else {
                phone = content;
            }
            LogUtil.i("phone", phone);

            // The formatted message contains the number, and the span colors its first occurrence
            // red.
            String dest = String.format(getString("e_twui4_t_verify_phone"), phone);
            SpannableString ss = new SpannableString(dest);
            ss.setSpan(new ForegroundColorSpan(Color.RED), dest.indexOf(phone), dest.indexOf(phone) + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toast(ss);
        } else if (BUNDLE_VALUE_EMAIL.equals(type)) { // 发送的邮箱地址
            String email = content;
            // An address without the @ symbol is shown unchanged.
            if (email.contains(EMAIL_SYMBOL)) {
                // 重组邮箱地址：前两位+*****@xx.com
                String[] split = content.split(EMAIL_SYMBOL, 2);
                if (!TextUtils.isEmpty(split[0]) && split[0].length() > 2 && !TextUtils.isEmpty(split[1])) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(split[0].substring(0, 2));
                    for (int i = 2; i < split[0].length(); i++) {
                        sb.append("*");
                    }
                    sb.append(EMAIL_SYMBOL).append(split[1]);
                    email = sb.toString();
                }
            }
            String dest = String.format(getString("e_twui4_t_verify_email"), email);
            SpannableString ss = new SpannableString(dest);
            // Colors the masked address where it first appears in the message.
            ss.setSpan(new ForegroundColorSpan(Color.RED), dest.indexOf(email), dest.indexOf(email) + email.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toast(ss);
        }
    }

    @Override
    public void changeSucceed(final String account, final String password) {
        // Saving and navigation run in the toast callback, that is, after the success message.
        toast(getString("e_twui4_t_reset_success"), new ToastCallback() {
            @Override
            public void callback() {
                // 保存账号密码
                DataHelper.saveAccountInfo(getActivity(), account, password, true);

                // 跳转到登陆界面
                replaceFragment(new LoginFragment());
            }
        });
    }

    @Override
    public void loginSucceed(final LoginParameters parameters) {
        // Reports the login to EfunTwuiEntrance, then closes the hosting activity.
        EfunTwuiEntrance.loginSucceed(getContext(), parameters);
        getActivity().finish();
    }

    @Override
    public void showVipDialog(VipMessageEntity entity, final LoginParameters parameters) {
        VipDialog vipDialog = new VipDialog(getActivity());
        // The dialog gets the user id, sign and timestamp from the login parameters, each as a
        // string.
        vipDialog.setContent(entity.getData(), String.valueOf(parameters.getUserId()), parameters.getSign(),
                String.valueOf(parameters.getTimestamp()));
        // Any way of dismissing the dialog completes the login.
        vipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginSucceed(parameters);
            }
        });
        vipDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRetrievePassPresenter.detachView();
        mLoginPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
