package com.talnora.tc.modules.base;

import com.talnora.tc.util.ResourceUtil;

/**
 * Holds the page between attachView and detachView; results arriving after detachView are
 * dropped by checking isViewDetached.
 */
public class BasePresenter<V extends BaseView> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewDetached() {
        return mView == null;
    }

    /**
     * The string resource with this name, read through the attached page.
     */
    protected String getResourceString(String name) {
        return ResourceUtil.getString(mView.getAty(), name);
    }
}
