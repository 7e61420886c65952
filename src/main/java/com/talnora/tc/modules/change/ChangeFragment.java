/*
 * Builds the change-password screen, with an account field prefilled from the last saved account,
 * three password fields that each have a show/hide toggle, and a confirm button that passes the
 * trimmed inputs to the change-password presenter. The presenter validates the inputs and, on
 * success, calls changeSucceed. After the success toast finishes, changeSucceed stores the
 * credentials and swaps in the login fragment. The fragment also acts as the login view: it
 * completes login through the entrance and finishes the activity, either directly or once a VIP
 * dialog is dismissed. Both presenters are attached in initViews and detached in onDestroy.
 */
package com.talnora.tc.modules.change;

import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.widget.ConfirmButton;

public class ChangeFragment extends BaseFragment implements ChangeContract.View, LoginContract.View {

    public static final String FLAG = "Flag_Change";

    /**
     * Each presenter is created with the fragment, bound to it in initViews and unbound in
     * onDestroy, so replies that arrive late find the view detached.
     */
    private ChangePasswordPresenter mChangePasswordPresenter = new ChangePasswordPresenter();
    private LoginPresenter mLoginPresenter = new LoginPresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_change;
    }

    @Override
    protected void initViews() {
        // Attaching comes first, so the confirm button can never reach a presenter with no view.
        mChangePasswordPresenter.attachView(this);
        mLoginPresenter.attachView(this);

        RelativeLayout titleLayout = mLayout.findViewById(R.id.change_title);
        titleLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whichever fragment was shown before this one.
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) titleLayout.findViewById(R.id.title)).setText(getString("e_twui4_change_password"));

        LinearLayout accountLayout = mLayout.findViewById(R.id.change_account);
        final EditText account = accountLayout.findViewById(R.id.account);
        // NEXT on the first three fields and DONE on the last one move the keyboard through the
        // form in order.
        account.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountLayout.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setText("");
            }
        });

        LinearLayout oldPasswordLayout = mLayout.findViewById(R.id.change_password_old);
        ((TextView) oldPasswordLayout.findViewById(R.id.hint)).setText(getString("e_twui4_change_old_pass"));
        final EditText oldPassword = oldPasswordLayout.findViewById(R.id.password);
        oldPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Prefills the account only when a last account was saved; otherwise the field keeps its
        // layout hint.
        if (!TextUtils.isEmpty(DataHelper.getLastAccount(getContext()))) {
            account.setText(DataHelper.getLastAccount(getContext()));
        }
        // Clearing the account also empties the old password, since that password belongs to the
        // account being cleared, and then puts focus back on the account field.
        accountLayout.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setText("");
                oldPassword.setText("");
                account.requestFocus();
            }
        });
        ((CheckBox) oldPasswordLayout.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked returns to the password
                // variation, which masks the characters.
                if (isChecked) {
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        LinearLayout newPasswordLayout = mLayout.findViewById(R.id.change_password_new);
        ((TextView) newPasswordLayout.findViewById(R.id.hint)).setText(getString("e_twui4_new_pass"));
        final EditText newPassword = newPasswordLayout.findViewById(R.id.password);
        newPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ((CheckBox) newPasswordLayout.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        LinearLayout againPasswordLayout = mLayout.findViewById(R.id.change_password_again);
        ((TextView) againPasswordLayout.findViewById(R.id.hint)).setText(getString("e_twui4_confirm_new_pass"));
        final EditText againPassword = againPasswordLayout.findViewById(R.id.password);
        againPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ((CheckBox) againPasswordLayout.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    againPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    againPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        mLayout.findViewById(R.id.change_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is trimmed before validation, so "  abc123 " is sent as "abc123" and
                // a field holding only spaces counts as empty.
                mChangePasswordPresenter.change(account.getText().toString().trim(),
                        oldPassword.getText().toString().trim(),
                        newPassword.getText().toString().trim(),
                        againPassword.getText().toString().trim());
            }
        });

        // Runs last, after every field exists, so its texts overwrite the defaults set from the
        // layout.
        localization();
    }

    private void localization() {
        // For any locale other than Traditional Chinese, the account label, the hints and the
        // button text are replaced with localized strings; for Traditional Chinese the layout text
        // stays as it is.
        if (!ResourceUtil.isTraditionalChinese(getContext())) {
            ((TextView) mLayout.findViewById(R.id.change_account).findViewById(R.id.hint)).setText(getString("e_twui4_account"));
            ((TextView) mLayout.findViewById(R.id.change_account).findViewById(R.id.account)).setHint(getString("e_twui4_account_hint"));
            ((TextView) mLayout.findViewById(R.id.change_password_new).findViewById(R.id.password)).setHint(getString("e_twui4_password_hint"));
            ((ConfirmButton) mLayout.findViewById(R.id.change_confirm)).setText(getString("e_twui4_confirm"));
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void changeSucceed(final String account, final String password) {
        // The credentials are saved and the fragment is switched only inside the toast callback,
        // so the success message is shown before the screen changes.
        toast(getString("e_twui4_t_change_success"), new ToastCallback() {
            @Override
            public void callback() {
                DataHelper.saveAccountInfo(getActivity(), account, password, true);
                replaceFragment(new LoginFragment());
            }
        });
    }

    @Override
    public void loginSucceed(LoginParameters parameters) {
        // A null result ends the call without finishing the activity.
        if (parameters == null) {
            return;
        }
        EfunTwuiEntrance.loginSucceed(getContext(), parameters);
        getActivity().finish();
    }

    @Override
    public void showVipDialog(VipMessageEntity entity, final LoginParameters parameters) {
        VipDialog dialog = new VipDialog(getActivity());
        // The user id and timestamp are converted to strings for the dialog, next to the sign from
        // the same login parameters.
        dialog.setContent(entity.getData(), String.valueOf(parameters.getUserId()),
                parameters.getSign(), String.valueOf(parameters.getTimestamp()));
        // Login completes only when the dialog is dismissed, so the activity stays open while the
        // VIP message is visible.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loginSucceed(parameters);
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Detaching the presenters here makes any command reply that is still pending return early
        // instead of touching a destroyed view.
        super.onDestroy();
        mChangePasswordPresenter.detachView();
        mLoginPresenter.detachView();
    }

    @Override
    public String getFlag() {
        // Returns the constant tag that identifies this fragment.
        return FLAG;
    }
}
