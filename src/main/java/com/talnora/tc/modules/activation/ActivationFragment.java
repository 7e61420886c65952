/*
 * Lets the user type an activation code and posts it to standard_activate.shtml, giving the
 * request both the preferred and the spare login domain. The prompt label depends on whether
 * activation codes are random per player. On server code "1000" the device is marked activated and
 * the fragment pops itself off the back stack. Any other answer only shows the server's message,
 * leaving the user free to try again.
 */
package com.talnora.tc.modules.activation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.tc.R;
import com.talnora.tc.managers.ActivationHelper;
import com.talnora.tc.managers.DomainHelper;
import com.talnora.tc.modules.base.BaseFragment;
import com.talnora.tc.network.HttpRequestClient;
import com.talnora.tc.network.RequestBeen;
import com.talnora.tc.network.RequestCallback;
import com.talnora.tc.network.been.BaseResponse;
import com.talnora.tc.util.GsonUtil;
import com.talnora.tc.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown over the home page while this device needs an activation code. A code the server accepts
 * marks the device activated and goes back to home; Back cancels the login (PageContainer).
 */
public class ActivationFragment extends BaseFragment {

    /**
     * Returned by getFlag, so other code can identify this fragment by a fixed string.
     */
    public static final String FLAG = "Flag_Activation";

    private EditText mCode;

    @Override
    protected int getLayoutId() {
        return R.layout.e_twui4_fragment_activation;
    }

    @Override
    protected void initViews() {
        ((TextView) mLayout.findViewById(R.id.title)).setText(getString("e_twui4_activation_title"));
        // Random codes are handed out one per player; otherwise the game publishes one code.
        ((TextView) mLayout.findViewById(R.id.activation_label)).setText(getString(
                ActivationHelper.isRandomActivation(getContext()) ? "e_twui4_activation_label_random" : "e_twui4_activation_label"));
        mCode = (EditText) mLayout.findViewById(R.id.activation_code);
    }

    @Override
    protected void initListener() {
        mLayout.findViewById(R.id.activation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so a code made only of spaces counts as empty and is
                // rejected before any request is sent.
                String code = mCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    toast(getString("e_twui4_t_activation_empty"));
                    return;
                }
                activate(code);
            }
        });
    }

    /**
     * Sends the code with the same device fields as ActivationHelper.checkActivationStatus.
     */
    private void activate(String code) {
        // The loading dialog stays up until a response or an error arrives, and the callbacks
        // below hide it.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("gameCode", EfunResConfiguration.getGameCode(getContext()));
        params.put("activationCode", code);
        // The Android ID is sent as equipmentCode, alongside the MAC and IMEI, each as
        // EfunLocalUtil returns it for this device.
        params.put("equipmentCode", EfunLocalUtil.getLocalAndroidId(getContext()));
        params.put("mac", EfunLocalUtil.getLocalMacAddress(getContext()));
        params.put("imei", EfunLocalUtil.getLocalImeiAddress(getContext()));
        HttpRequestClient.newCall(new RequestBeen.Builder()
                .preferredDomain(DomainHelper.getLoginPreferredUrl(getContext()))
                .spareDomain(DomainHelper.getLoginSpareUrl(getContext()))
                .interfaceAddr("standard_activate.shtml")
                .params(params)
                .callback(new RequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.logJson("activate", response);
                        // The page may be gone, or the user dismissed the loading dialog.
                        if (!isAdded() || !hideLoading()) {
                            return;
                        }
                        BaseResponse baseResponse = GsonUtil.fromJson(response, BaseResponse.class);
                        // A response that does not parse, or that carries no code, gets the same
                        // timeout message as onError.
                        if (baseResponse == null || TextUtils.isEmpty(baseResponse.getCode())) {
                            toast(getString("e_twui4_t_time_out"));
                        } else if ("1000".equals(baseResponse.getCode())) {
                            // The device is marked before the pop, so the activated state is
                            // already stored by the time the page beneath is back on top.
                            ActivationHelper.alreadyActivation(getContext());
                            toast(baseResponse.getMessage());
                            getFragmentManager().popBackStack();
                        } else {
                            LogUtil.e("activate fail : " + baseResponse.getMessage());
                            toast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onError() {
                        if (!isAdded()) {
                            return;
                        }
                        // Unlike onSuccess, this path hides the loading dialog without checking
                        // whether the user already dismissed it, and always shows the timeout
                        // message.
                        hideLoading();
                        toast(getString("e_twui4_t_time_out"));
                    }
                })
                .build(), getContext(), HttpRequestClient.Request.POST, false).execute();
    }

    @Override
    public String getFlag() {
        return FLAG;
    }
}
