package com.talnora.tc.modules.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
