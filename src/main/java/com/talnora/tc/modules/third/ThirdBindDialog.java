/*
 * Shows a fixed-size dialog where the user enters an account and password to bind a third-party
 * id, given at construction with its platform type, to that account. All widget wiring happens
 * once in init, which the constructor calls after both fields are set. The confirm click validates
 * the input locally and only then starts an asynchronous bind command. The command's callback
 * parses the JSON reply, stores the account on success, logs a tracking event for the platform and
 * closes the dialog.
 */
package com.talnora.tc.modules.third;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.EfunCommandExecute;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.platform.login.comm.execute.EfunBindCmd;
import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BaseDialog;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;

public class ThirdBindDialog extends BaseDialog {
    /**
     * Platform key sent with the bind request and matched in the success switch ("fb", "google",
     * "baha", "mac"); any other value still sends the request but logs no event, and a null value
     * makes that switch throw NullPointerException.
     */
    private String      type;
    private String      thirdId;
    public ThirdBindDialog(Activity aty, String type, String thirdId) {
        super(aty);
        this.type = type;
        this.thirdId = thirdId;
        init();
    }
    private void init() {
        // Outside touches do not dismiss the dialog; the back view and a successful bind both
        // close it through cancel.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature must be requested before setContentView below, because Android throws
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Size comes from dimension resources and is applied through explicit layout params,
        // because inflating with a null parent drops the layout root's own size attributes.
        int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_height);
        int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_fragment_width);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.e_twui4_dialog_third_bind, null);
        setContentView(v, params);

        ((TextView) v.findViewById(R.id.title)).setText(getResourceString("e_twui4_manage_bind"));
        ((TextView) v.findViewById(R.id.tb_confirm)).setText(getResourceString("e_twui4_tbind_confirm"));
        v.findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        LinearLayout accountLayout = v.findViewById(R.id.tb_account_layout);
        ((TextView) accountLayout.findViewById(R.id.hint)).setText(getResourceString("e_twui4_efun_account"));
        final EditText accountEdit = accountLayout.findViewById(R.id.account);
        accountEdit.setHint(getResourceString("e_twui4_account_hint"));
        
        View passwordLayout = v.findViewById(R.id.tb_password_layout);
        ((TextView) passwordLayout.findViewById(R.id.hint)).setText(getResourceString("e_twui4_password"));
        final EditText passwordEdit = passwordLayout.findViewById(R.id.password);
        passwordEdit.setHint(getResourceString("e_twui4_password_hint"));
        ((CheckBox) passwordLayout.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores the masked password
                // variation.
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        // The clear control sits in the account row but empties both fields and returns focus to
        // the account input.
        accountLayout.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                passwordEdit.setText("");
                accountEdit.requestFocus();
            }
        });

        v.findViewById(R.id.tb_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so surrounding spaces neither count toward the length
                // limits nor reach the server.
                String account = accountEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    toast(ResourceUtil.getString(getAty(), "e_twui4_t_account_pass_empty"));
                    return;
                }
                // The account must be a letter followed by 5 to 17 letters, digits or underscores,
                // 6 to 18 characters in all: "a12345" passes, while "1abcde" and "ab_1" fail.
                if (!account.matches("^[a-zA-Z]\\w{5,17}$")) {
                    toast(ResourceUtil.getString(getAty(), "e_twui4_t_account_format"));
                    return;
                }
                // Prefix ban checked case-insensitively: once the previous rule holds, an account
                // such as "Efun123" or "YHtest" is rejected.
                if (account.toLowerCase().matches("^(efun|yh)[\\w\\W]{1,46}$")) {
                    toast(ResourceUtil.getString(getAty(), "e_twui4_t_account_format2"));
                    return;
                }
                // Length is counted after trimming and must be 6 to 18 characters; the characters
                // themselves are not checked.
                if (password.length() < 6 || password.length() > 18) {
                    toast(ResourceUtil.getString(getAty(), "e_twui4_t_password_format"));
                    return;
                }
                bindThirdIdWithEfunAccount(thirdId, type, account, password);

            }
        });
    }
    /**
     * Builds the bind command with the empty string and "android" as fixed arguments, plus the
     * stored advertiser and partner names, and sets both login URLs from DomainHelper before
     * running it asynchronously.
     */
    private void bindThirdIdWithEfunAccount(String thirdId, final String thirdPlate, final String account, final String password) {
        String advName = DataHelper.getAdvertisersName(getContext());
        String partner = DataHelper.getPartnerName(getContext());
        EfunBindCmd command = new EfunBindCmd(getContext(), thirdId, account, password, "", thirdPlate, "android", advName, partner);
        command.setPreferredUrl(DomainHelper.getLoginPreferredUrl(getContext()));
        command.setSpareUrl(DomainHelper.getLoginSpareUrl(getContext()));
        command.setCallback(new EfunCommandCallBack() {
            @Override
            public void cmdCallBack(EfunCommand efunCommand) {
                LogUtil.logJson(efunCommand.getResponse());
                // If the dialog was dismissed while the request ran, the reply is only logged, so
                // nothing is stored and no toast appears for a closed dialog.
                if (!ThirdBindDialog.this.isShowing()) {
                    return;
                }
                ThirdBindResponse response = GsonUtil.fromJson(efunCommand.getResponse(), ThirdBindResponse.class);
                // A reply that fails to parse or has no code is reported as a timeout, and the
                // dialog stays open.
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    toast(ResourceUtil.getString(getAty(), "e_twui4_t_time_out"));
                } else if ("1000".equals(response.getCode())) {
                    //绑定成功
                    DataHelper.clearAutoLoginInfo(getContext());
                    // Any saved auto-login info is cleared before the entered credentials are
                    // stored with a true flag.
                    DataHelper.saveAccountInfo(getContext(), account, password, true);
                    //统计是否绑定成功
                    switch (thirdPlate) {
                    case "fb":
                        TrackUtil.eventLog(getContext(), "fbBind", String.valueOf(response.getUserid()), response.getSign());
                        break;
                    case "google":
                        TrackUtil.eventLog(getContext(), "gooBind", String.valueOf(response.getUserid()), response.getSign());
                        break;
                    case "baha":
                        TrackUtil.eventLog(getContext(), "bahaBind", String.valueOf(response.getUserid()), response.getSign());
                        break;
                    case "mac":
                        TrackUtil.eventLog(getContext(), "deviceBind", String.valueOf(response.getUserid()), response.getSign());
                        break;
                    default:
                        break;
                    }
                    toast(ResourceUtil.getString(getAty(), "e_twui4_bind_success"));
                    cancel();
                } else {
                    // Any other code is a failure: the server message is shown as a toast, but
                    // when it is empty only a log line is written and the user gets no feedback.
                    if (TextUtils.isEmpty(response.getMessage())) {
                        LogUtil.e("bindThirdIdWithEfunAccount fail without message!");
                    } else {
                        LogUtil.e("bindThirdIdWithEfunAccount fail : " + response.getMessage());
                        toast(response.getMessage());
                    }
                }
            }
        });
        // The command runs against the host activity, and its result arrives later in the callback
        // set above.
        EfunCommandExecute.getInstance().asynExecute(getAty(), command);
    }
}
