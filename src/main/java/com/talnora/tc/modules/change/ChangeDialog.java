/*
 * Changes a password in a dialog that builds its view in the constructor through init and attaches
 * ChangePasswordPresenter there. Confirm sends the account and the three trimmed password fields
 * to the presenter, which answers through toast, showLoading and hideLoading on a lazily created
 * ProgressDialog, and changeSucceed, which toasts and cancels. onStop detaches the presenter;
 * attaching happens only in init, so a closed instance gets no further answers.
 */
package com.talnora.tc.modules.change;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.modules.base.BaseDialog;

/**
 * Changes the password of the logged-in account from the member center. Success closes the dialog
 * through cancel(), so the caller's cancel listener runs as for the back button.
 */
public class ChangeDialog extends BaseDialog implements ChangeContract.View {

    /**
     * Shown read-only and sent unchanged with every change request.
     */
    private String mAccount;
    private ChangePasswordPresenter mChangePasswordPresenter = new ChangePasswordPresenter();
    private ProgressDialog mProgressDialog;

    public ChangeDialog(Activity activity, String account) {
        super(activity);
        mAccount = account;
        // Runs in the constructor, so the view and presenter exist before show().
        init();
    }

    private void init() {
        // Taps outside are ignored, leaving the back button and the Back key to close it.
        setCanceledOnTouchOutside(false);
        // Transparent window background, so only the layout's own background and corners show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The int cast drops fractions, e.g. a dimension of 480.6 px becomes 480.
        int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_height);
        int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_width);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.e_twui4_dialog_change, null);
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        // Attached before the confirm listener exists, so the first click already has a view to
        // report to.
        mChangePasswordPresenter.attachView(this);

        ((TextView) view.findViewById(R.id.title)).setText(getResourceString("e_twui4_change_password"));
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the caller's cancel listener runs as for Back.
                cancel();
            }
        });
        ((TextView) view.findViewById(R.id.change_dialog_account)).setText(mAccount);

        // Each row gets its own show-password box; the returned fields are what the confirm click
        // reads.
        final EditText oldPassword = initPassword(view.findViewById(R.id.change_password_old), "e_twui4_change_old_pass");
        final EditText newPassword = initPassword(view.findViewById(R.id.change_password_new), "e_twui4_new_pass");
        final EditText againPassword = initPassword(view.findViewById(R.id.change_password_again), "e_twui4_confirm_new_pass");

        view.findViewById(R.id.change_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account comes from the constructor, not from an input field; the passwords
                // are trimmed, so surrounding spaces are never sent.
                mChangePasswordPresenter.change(mAccount, oldPassword.getText().toString().trim(),
                        newPassword.getText().toString().trim(), againPassword.getText().toString().trim());
            }
        });
    }

    /**
     * Sets the row's label and its show-password box; returns the row's password field.
     */
    private EditText initPassword(View row, String hintName) {
        ((TextView) row.findViewById(R.id.hint)).setText(getResourceString(hintName));
        final EditText password = row.findViewById(R.id.password);
        ((CheckBox) row.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked shows the password as plain text; unchecked masks it again.
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        return password;
    }

    @Override
    public void changeSucceed(String account, String password) {
        // The toast goes out before cancel, which also fires the caller's cancel listener.
        toast(getResourceString("e_twui4_t_change_success"));
        cancel();
    }

    /**
     * BaseDialog's toast, public for the presenter.
     */
    @Override
    public void toast(CharSequence msg) {
        super.toast(msg);
    }

    @Override
    public void showLoading() {
        // Created once on first use and reused by later loads.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getResourceString("e_twui4_progress_msg"));
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    @Override
    public boolean hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // Returns true only when it was showing; otherwise the user had already dismissed it.
            mProgressDialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * Runs on every way the dialog closes; a later answer of the presenter is dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Detaching after super.onStop makes any later presenter answer find no view.
        mChangePasswordPresenter.detachView();
    }
}
