/*
 * Lets the user pick a third-party login type from a radio group and type an account and password,
 * then hands the three values to ThirdBindPresenter, which answers through bindSucceed. The
 * presenter is attached in initViews and detached in onDestroy. TYPES and TYPE_IDS are parallel
 * arrays, read with one index both when restoring the last login type and when reading the choice
 * on confirm. On success the login is completed with the returned parameters and the host activity
 * is finished.
 */
package com.talnora.tc.modules.third;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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

    /**
     * Must keep the same length and order as TYPES, because both loops use one counter for both
     * arrays; a new type needs its radio id at the same index.
     */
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

        initTitle(R.id.third_title, "e_twui4_third_bind");

        mType = mLayout.findViewById(R.id.third_type);
        // The type of the last third-party login is chosen first; guest when there is none.
        mType.check(TYPE_IDS[0]);
        String lastType = DataHelper.getThirdLoginType(getContext());
        // No entry breaks the loop, so with distinct types at most one matches; a null or unknown
        // stored type matches nothing and leaves guest checked.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equals(lastType)) {
                mType.check(TYPE_IDS[i]);
            }
        }

        View account = mLayout.findViewById(R.id.third_account);
        mAccount = account.findViewById(R.id.account);

        View password = mLayout.findViewById(R.id.third_password);
        mPassword = password.findViewById(R.id.password);
        initAccountRows(account, mAccount, password, mPassword);
    }

    @Override
    protected void initListener() {
        mLayout.findViewById(R.id.third_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the first type, "mac", when the checked id matches no entry, e.g.
                // when getCheckedRadioButtonId returns -1 because nothing is checked.
                String type = TYPES[0];
                for (int i = 0; i < TYPE_IDS.length; i++) {
                    if (TYPE_IDS[i] == mType.getCheckedRadioButtonId()) {
                        type = TYPES[i];
                    }
                }
                // Both fields are trimmed, so "  abc " is sent as "abc"; nothing is checked here,
                // and empty fields go on as "".
                mThirdBindPresenter.bind(type, mAccount.getText().toString().trim(), mPassword.getText().toString().trim());
            }
        });
    }

    @Override
    public void bindSucceed(LoginParameters parameters) {
        // A null result leaves the page open and does nothing.
        if (parameters == null) {
            return;
        }
        EfunTwuiEntrance.loginSucceed(getContext(), parameters);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in initViews.
        mThirdBindPresenter.detachView();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
