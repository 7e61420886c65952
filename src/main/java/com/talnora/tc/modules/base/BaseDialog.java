package com.talnora.tc.modules.base;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.talnora.tc.util.ResourceUtil;

/**
 * A dialog of the login pages opened over an activity, e.g. from the member center in the game.
 */
public class BaseDialog extends Dialog {

    private Activity mActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public Activity getAty() {
        return mActivity;
    }

    /**
     * The string resource with this name ("" if there is none).
     */
    protected String getResourceString(String name) {
        return ResourceUtil.getString(getContext(), name);
    }

    protected void toast(CharSequence msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
