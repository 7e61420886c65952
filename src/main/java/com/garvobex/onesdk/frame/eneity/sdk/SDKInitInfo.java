/*
 * Options for SDK init. BtOneSDKManager.sdkInit stores getActivity in ContextUtil before the
 * channel business starts.
 */
package com.garvobex.onesdk.frame.eneity.sdk;

import android.app.Activity;

public class SDKInitInfo {
    /**
     * Null until setActivity is called.
     */
    private Activity mActivity;
    private boolean supportReStart;
    private boolean hideSplash;

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setSupportReStart(boolean supportReStart) {
        this.supportReStart = supportReStart;
    }

    public boolean isHideSplash() {
        return hideSplash;
    }

    public void setHideSplash(boolean hideSplash) {
        this.hideSplash = hideSplash;
    }
}
