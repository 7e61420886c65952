package com.talnora.tc.modules.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.ui.PageContainer;
import com.talnora.tc.util.ResourceUtil;

/**
 * A page of PageContainer: inflates getLayoutId() into mLayout, then runs initViews and
 * initListener. Toasts and the loading dialog are the container's.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    protected View mLayout;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListener();

    /**
     * Tag and back stack name of this page.
     */
    public abstract String getFlag();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initListener();
        return mLayout;
    }

    /**
     * The string resource with this name ("" if there is none).
     */
    public String getString(String name) {
        return ResourceUtil.getString(getContext(), name);
    }

    /**
     * The title row's back button returns to the previous page; its text is the named string.
     */
    protected void initTitle(int titleId, String name) {
        View title = mLayout.findViewById(titleId);
        title.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) title.findViewById(R.id.title)).setText(getString(name));
    }

    /**
     * The password row's eye shows or hides the password; the account row's clear button empties
     * both fields.
     */
    protected void initAccountRows(View accountRow, final EditText account, View passwordRow, final EditText password) {
        ((CheckBox) passwordRow.findViewById(R.id.eye)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        accountRow.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.setText("");
                password.setText("");
                account.requestFocus();
            }
        });
    }

    @Override
    public Activity getAty() {
        return getActivity();
    }

    /**
     * Shows the page in the container on top of the back stack, named by its flag.
     */
    protected void replaceFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout, fragment, fragment.getFlag());
        transaction.addToBackStack(fragment.getFlag());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back to the page with the fragment's flag if it is on the back stack, else shows the
     * fragment.
     */
    protected void backToFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (!fragmentManager.popBackStackImmediate(fragment.getFlag(), 0)) {
            replaceFragment(fragment);
        }
    }

    @Override
    public void toast(CharSequence msg) {
        toast(msg, null);
    }

    public void toast(CharSequence msg, ToastCallback callback) {
        ((PageContainer) getActivity()).toast(msg, callback);
    }

    @Override
    public void showLoading() {
        ((PageContainer) getActivity()).showLoading();
    }

    @Override
    public boolean hideLoading() {
        return ((PageContainer) getActivity()).hideLoading();
    }

    /**
     * Runs when a toast has been hidden.
     */
    public interface ToastCallback {
        void callback();
    }
}
