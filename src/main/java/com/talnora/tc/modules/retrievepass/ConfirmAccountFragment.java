/*
 * First step of password recovery: it takes an account name, asks the presenter whether that
 * account has a bound phone or email, and opens RetrieveFragment with what it finds. initViews
 * attaches the presenter, prefills the account and finds the widgets. initListener then wires the
 * text watcher and the next button, and onDestroy detaches the presenter. The next button stays
 * non-clickable while the trimmed account is blank. When the server answers, handleBindState reads
 * the checked radio button to choose phone or email, and passes the account, the type and the
 * bound address to the next screen in a Bundle.
 */
package com.talnora.tc.modules.retrievepass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.network.been.UserAuthMsgResponse;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.widget.ConfirmButton;

/**
 * 忘记密码（界面1）
 */

public class ConfirmAccountFragment extends BaseFragment implements RetrieveContract.View {

    /**
     * Same value as RetrieveFragment.FLAG, so both recovery screens report one flag from getFlag.
     */
    public static final String FLAG = "Flag_RetrievePassword";

    /**
     * Created with the fragment but attached only in initViews and detached in onDestroy, so
     * presenter callbacks reach this view only between those two calls.
     */
    private RetrievePassPresenter mRetrievePassPresenter = new RetrievePassPresenter();

    private EditText account;

    private RadioButton phone, email;

    private ConfirmButton next;

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_confirm_account;
    }

    @Override
    protected void initViews() {
        mRetrievePassPresenter.attachView(this);
        // title
        RelativeLayout retrieveTitle = mLayout.findViewById(R.id.retrieve_title);
        retrieveTitle.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to whatever screen lies below on the back stack.
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) retrieveTitle.findViewById(R.id.title)).setText(getString("e_twui4_forget_password"));
        // account
        LinearLayout retrieveAccountLayout = mLayout.findViewById(R.id.retrieve_account_layout);
        ((TextView) retrieveAccountLayout.findViewById(R.id.hint)).setText(getString("e_twui4_efun_account"));
        account = retrieveAccountLayout.findViewById(R.id.account);
        // Prefill order: an account passed in the arguments wins, otherwise the last account
        // stored by DataHelper is used, and if both are empty the field stays blank.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(RetrieveFragment.BUNDLE_KEY_ACCOUNT))) {
            account.setText(getArguments().getString(RetrieveFragment.BUNDLE_KEY_ACCOUNT));
        } else if (!TextUtils.isEmpty(DataHelper.getLastAccount(getContext()))) {
            account.setText(DataHelper.getLastAccount(getContext()));
        }
        // clear
        retrieveAccountLayout.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setText("");
                // Clearing empties the field and disables the button directly as well.
                next.setClickable(false);
            }
        });

        phone = mLayout.findViewById(R.id.retrieve_phone);
        // Phone is the default recovery channel; these two radio buttons decide which bound
        // address handleBindState forwards.
        phone.setChecked(true);
        email = mLayout.findViewById(R.id.retrieve_email);
        next = mLayout.findViewById(R.id.retrieve_next_step);

        // Must run after next is assigned, since localization sets its text.
        localization();
    }

    /**
     * 本地化
     */
    private void localization() {
        // 非繁体中文
        if (!ResourceUtil.isTraditionalChinese(getContext())) {
            // 忘记密码  标题
            TextView retrieveLabel = mLayout.findViewById(R.id.retrieve_label);
            retrieveLabel.setText(getString("e_twui4_retrieve_label_a"));
            // 帐号输入框提示
            LinearLayout retrieveAccountLayout = mLayout.findViewById(R.id.retrieve_account_layout);
            EditText etAccount = retrieveAccountLayout.findViewById(R.id.account);
            etAccount.setHint(getString("e_twui4_account_hint"));
            // 下一步
            next.setText(getString("e_twui4_retrieve_next"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again on resume, so a blank or whitespace-only account such as "  " leaves the
        // button disabled.
        if (TextUtils.isEmpty(account.getText().toString().trim())) {
            next.setClickable(false);
        }
    }

    @Override
    protected void initListener() {
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so " " keeps the button disabled while "
                // bob " enables it.
                if (TextUtils.isEmpty(account.getText().toString().trim())) {
                    next.setClickable(false);
                } else {
                    next.setClickable(true);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed account; the reply comes back later through handleBindState or
                // as a toast from the presenter.
                mRetrievePassPresenter.checkBindState(account.getText().toString().trim());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRetrievePassPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }

    @Override
    public void handleBindState(UserAuthMsgResponse response) {
        Bundle bundle = new Bundle();
        // The trimmed account is passed on, so RetrieveFragment uses the same name for the code
        // request and the password change.
        bundle.putString(RetrieveFragment.BUNDLE_KEY_ACCOUNT, account.getText().toString().trim());
        // If the chosen channel has no bound value in the response, a toast is shown and the user
        // stays on this screen; if neither radio is checked, nothing happens.
        if (phone.isChecked()) {  // 电话号码
            if (!TextUtils.isEmpty(response.getPhone())) {
                bundle.putString(RetrieveFragment.BUNDLE_KEY_TYPE, RetrieveFragment.BUNDLE_VALUE_PHONE);
                bundle.putString(RetrieveFragment.BUNDLE_KEY_CONTENT, response.getPhone());
                nextStep(bundle);
            } else {
                toast(getString("e_twui4_t_phone_not_band"));
            }
        } else if (email.isChecked()) {  // 邮箱
            if (!TextUtils.isEmpty(response.getEmail())) {
                bundle.putString(RetrieveFragment.BUNDLE_KEY_TYPE, RetrieveFragment.BUNDLE_VALUE_EMAIL);
                bundle.putString(RetrieveFragment.BUNDLE_KEY_CONTENT, response.getEmail());
                nextStep(bundle);
            } else {
                toast(getString("e_twui4_t_email_not_band"));
            }
        }
    }

    /**
     * 下一步
     * @param bundle 数据
     */
    private void nextStep(Bundle bundle) {
        // A new instance each time; its arguments carry the account, type and content that it
        // reads in its onCreate.
        RetrieveFragment retrieveFragment = new RetrieveFragment();
        retrieveFragment.setArguments(bundle);
        replaceFragment(retrieveFragment);
    }

    /**
     * No work here; on this screen only handleBindState acts on presenter results.
     */
    @Override
    public void toastVerificationCode() {

    }

    @Override
    public void changeSucceed(String account, String password) {

    }
}
