/*
 * Drives the account registration screen. initViews binds the inflated layout, wires the back,
 * clear, show-password and agreement controls, and attaches the RegisterPresenter; initListener
 * wires the agreement checkbox and the confirm button. Confirming with the agreement unchecked
 * shows a MessageDialog instead of registering. Otherwise the trimmed account and password go to
 * the presenter, which validates them and calls registerSucceed on success. The agreement checkbox
 * is the shared state: the ProtocolDialog callbacks, the MessageDialog buttons and its cancel
 * listener all set it, and its own listener logs an event whenever it becomes unchecked.
 */
package com.talnora.tc.modules.register;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputType;
import android.text.TextUtils;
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
import com.talnora.tc.modules.protocol.ProtocolDialog;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;
import com.talnora.tc.widget.ConfirmButton;
import com.talnora.tc.widget.MessageDialog;

public class RegisterFragment extends BaseFragment implements RegisterContract.View{

    /**
     * Returned by getFlag to identify this fragment.
     */
    public static final String FLAG = "Flag_Register";

    /**
     * Created with the fragment, attached in initViews and detached in onDestroy, so its view
     * reference lasts no longer than the fragment.
     */
    private RegisterPresenter mRegisterPresenter = new RegisterPresenter();

    private EditText mAccount;
    private EditText mPassword;
    /**
     * Agreement checkbox; confirm registers directly only while it is checked.
     */
    private CheckBox mCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_register;
    }

    @Override
    protected void initViews() {
        mRegisterPresenter.attachView(this);

        RelativeLayout title = mLayout.findViewById(R.id.register_title);
        title.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        ((TextView)title.findViewById(R.id.title)).setText(getString("e_twui4_register_title"));

        LinearLayout account = mLayout.findViewById(R.id.register_account);
        mAccount = account.findViewById(R.id.account);

        LinearLayout password = mLayout.findViewById(R.id.register_password);
        mPassword = password.findViewById(R.id.password);

        CheckBox checkBox = password.findViewById(R.id.eye);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, and unchecked restores the password
                // variation so the characters are masked again.
                if(isChecked){
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        mCheckBox = mLayout.findViewById(R.id.register_check_box);

        account.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both fields, not just the account, and puts focus back on the account
                // field.
                mAccount.setText("");
                mPassword.setText("");
                mAccount.requestFocus();
            }
        });

        TextView protocol = mLayout.findViewById(R.id.register_protocol);
        protocol.getPaint().setFlags(protocol.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "serviceItem");
                String url = DataHelper.getProtocolUrl(getAty());
                // Falls back to a fixed address when no agreement URL is stored.
                if(TextUtils.isEmpty(url))url = "https://studio.example/agreement.html";
                new ProtocolDialog(getAty(), url, new ProtocolDialog.CallBack() {
                    @Override
                    public void onAgree() {
                        mCheckBox.setChecked(true);
                    }

                    @Override
                    public void onDisagree() {
                        // Setting the box here goes through mCheckBox's own listener, so
                        // disagreeing while the box is checked also logs the regPageCancelItem
                        // event.
                        mCheckBox.setChecked(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        localization();
    }

    private void localization(){
        // For any locale other than Traditional Chinese, the labels, hints and button text are
        // replaced with strings looked up by name; otherwise the layout's own text stays.
        if(!ResourceUtil.isTraditionalChinese(getContext())){
            ((TextView)mLayout.findViewById(R.id.register_account).findViewById(R.id.hint)).setText(getString("e_twui4_account"));
            ((TextView)mLayout.findViewById(R.id.register_account).findViewById(R.id.account)).setHint(getString("e_twui4_account_hint"));
            ((TextView)mLayout.findViewById(R.id.register_password).findViewById(R.id.hint)).setText(getString("e_twui4_password"));
            ((TextView)mLayout.findViewById(R.id.register_password).findViewById(R.id.password)).setHint(getString("e_twui4_password_hint"));
            ((TextView)mLayout.findViewById(R.id.register_protocol_pre)).setText(getString("e_twui4_protocol_pre"));
            ((TextView)mLayout.findViewById(R.id.register_protocol)).setText(getString("e_twui4_register_protocol"));
            ((ConfirmButton)mLayout.findViewById(R.id.register_confirm)).setText(getString("e_twui4_confirm"));
        }
    }

    @Override
    protected void initListener() {
        // Must run after initViews, which assigns mCheckBox. setChecked only fires this on a real
        // change, so only a switch from checked to unchecked logs the event.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    TrackUtil.eventLog(getContext(), "regPageCancelItem");
                }
            }
        });

        mLayout.findViewById(R.id.register_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "efunPeReg");
                // An unchecked agreement diverts to the reminder dialog, and registration then
                // goes ahead only if the user picks its right button.
                if(!mCheckBox.isChecked()){
                    showProtocolDialog();
                    return;
                }
                register();
            }
        });
    }

    private void register(){
        // Both values are trimmed, so spaces around the password are dropped before validation and
        // sending.
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        mRegisterPresenter.register(account, password);
    }

    private void showProtocolDialog(){
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getString("e_twui4_d_protocol_register"));

        dialog.setLeftButton(getString("e_twui4_d_protocol_left"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button closes the dialog with the agreement marked as accepted; only the
                // right button goes on to register.
                mCheckBox.setChecked(true);
                TrackUtil.eventLog(getContext(), "registerCancelRead");
                dialog.cancel();
            }
        });

        dialog.setRightButton(getString("e_twui4_enter_game"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.setChecked(true);
                // register is called directly here, bypassing the checkbox test in the confirm
                // handler.
                register();
                TrackUtil.eventLog(getContext(), "registerCancelEnter");
                dialog.cancel();
            }
        });

        // Dismissing the reminder without a button also marks the agreement as accepted.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCheckBox.setChecked(true);
            }
        });

        dialog.show();
    }

    @Override
    public void registerSucceed(LoginParameters parameters) {
        // A null result is ignored: nothing is logged and the screen stays open.
        if (parameters == null) return;
        TrackUtil.eventLog(getContext(),"efunReg", String.valueOf(parameters.getUserId()),parameters.getSign());
        EfunTwuiEntrance.loginSucceed(getContext(),parameters);
        // Finishing the host activity closes the whole registration screen after the login
        // hand-off.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching after super.onDestroy lets the presenter's isViewDetached checks drop any
        // register response that arrives later.
        mRegisterPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
