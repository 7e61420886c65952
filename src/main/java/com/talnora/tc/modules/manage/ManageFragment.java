/*
 * Shows an account-management page within the login screens. A back button pops the fragment back
 * stack, and four entries each log a tracking event and then replace this fragment with the
 * matching screen: third-party bind, password recovery, password change, or phone/email bind.
 * initViews wires these clicks, sets a fixed version label, and finally swaps the entry labels for
 * string resources when the locale calls for it.
 */
package com.talnora.tc.modules.manage;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.modules.bind.BindFragment;
import com.talnora.tc.modules.change.ChangeFragment;
import com.talnora.tc.modules.retrievepass.ConfirmAccountFragment;
import com.talnora.tc.modules.third.ThirdFragment;
import com.talnora.tc.util.ResourceUtil;
import com.talnora.tc.util.TrackUtil;

public class ManageFragment extends BaseFragment {

    /**
     * Tag returned by getFlag to identify this fragment.
     */
    public static final String FLAG = "Flag_Management";

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_manage;
    }

    @Override
    protected void initViews() {

        final RelativeLayout titleLayout = mLayout.findViewById(R.id.management_title);
        titleLayout.findViewById(R.id.back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back pops the fragment manager's back stack instead of replacing the
                        // fragment.
                        getFragmentManager().popBackStack();
                    }
                });
        ((TextView) titleLayout.findViewById(R.id.title)).setText(getString("e_twui4_account_manage"));

        mLayout.findViewById(R.id.management_third).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry logs its tracking event before switching screens.
                TrackUtil.eventLog(getContext(), "loginInAccountBind");
                replaceFragment(new ThirdFragment());
            }
        });

        mLayout.findViewById(R.id.retrieve_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "loginInForgetPwd");
                replaceFragment(new ConfirmAccountFragment());
            }
        });

        mLayout.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "loginInPwdEdit");
                replaceFragment(new ChangeFragment());
            }
        });

        mLayout.findViewById(R.id.management_phone_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackUtil.eventLog(getContext(), "loginInPhoneBind");
                replaceFragment(new BindFragment());
            }
        });
        TextView versionView = mLayout.findViewById(R.id.tv_manage_version);
        // The version label is a fixed string, not read from the package.
        versionView.setText("ver: 6.3.3");

        localization();
    }

    /**
     * 本地化
     */
    private void localization() {
        // Labels are replaced from string resources only for locales other than Traditional
        // Chinese; for Traditional Chinese the layout's own text is kept.
        if (!ResourceUtil.isTraditionalChinese(getContext())) {
            ((TextView) mLayout.findViewById(R.id.management_third)).setText(getString("e_twui4_third_bind"));
            ((TextView) mLayout.findViewById(R.id.retrieve_password)).setText(getString("e_twui4_forget_password"));
            ((TextView) mLayout.findViewById(R.id.change_password)).setText(getString("e_twui4_change_password"));
            ((TextView) mLayout.findViewById(R.id.management_phone_email)).setText(getString("e_twui4_phone_email_bind"));
        }
    }

    /**
     * Left empty because all click handlers are set in initViews.
     */
    @Override
    protected void initListener() {

    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
