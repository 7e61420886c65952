package com.talnora.tc.modules.third;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.platform.login.comm.bean.LoginParameters;
import com.talnora.tc.R;
import com.talnora.tc.entrance.EfunTwuiEntrance;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.modules.base.BaseFragment;

/**
 * Binds a third-party login (guest, Facebook, Google or Baha) to an account the user types in. A
 * successful bind logs in with that account.
 */
public class ThirdFragment extends BaseFragment implements ThirdBindContract.View {

    public static final String FLAG = "Flag_Third";

    /**
     * Login types in the order of TYPE_IDS.
     */
    private static final String[] TYPES = {"mac", "fb", "google", "baha"};

    private static final int[] TYPE_IDS = {R.id.third_type_mac, R.id.third_type_fb, R.id.third_type_google, R.id.third_type_baha};

    private ThirdBindPresenter mThirdBindPresenter = new ThirdBindPresenter();

    private RadioGroup mType;
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_third;
    }

    @Override
    protected void initViews() {
        mThirdBindPresenter.attachView(this);

        RelativeLayout title = (RelativeLayout) mLayout.findViewById(R.id.third_title);
        title.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) title.findViewById(R.id.title)).setText(getString("e_twui4_third_bind"));

        mType = (RadioGroup) mLayout.findViewById(R.id.third_type);
        // The type of the last third-party login is chosen first; guest when there is none.
        mType.check(TYPE_IDS[0]);
        String lastType = DataHelper.getThirdLoginType(getContext());
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(lastType)) {
                mType.check(TYPE_IDS[i]);
            }
        }

        LinearLayout account = (LinearLayout) mLayout.findViewById(R.id.third_account);
        mAccount = (EditText) account.findViewById(R.id.account);

        LinearLayout password = (LinearLayout) mLayout.findViewById(R.id.third_password);
        mPassword = (EditText) password.findViewById(R.id.password);
        ((CheckBox) password.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        account.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccount.setText("");
                mPassword.setText("");
                mAccount.requestFocus();
            }
        });
    }

    @Override
    protected void initListener() {
        mLayout.findViewById(R.id.third_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = TYPES[0];
                for (int i = 0; i < TYPE_IDS.length; i++) {
                    if (TYPE_IDS[i] == mType.getCheckedRadioButtonId()) {
                        type = TYPES[i];
                    }
                }
                mThirdBindPresenter.bind(type, mAccount.getText().toString().trim(), mPassword.getText().toString().trim());
            }
        });
    }

    @Override
    public void bindSucceed(LoginParameters parameters) {
        if (parameters == null) {
            return;
        }
        EfunTwuiEntrance.loginSucceed(getContext(), parameters);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThirdBindPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
