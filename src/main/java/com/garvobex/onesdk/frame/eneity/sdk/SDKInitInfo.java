package com.garvobex.onesdk.frame.eneity.sdk;

import android.app.Activity;

public class SDKInitInfo {
    private Activity mCtx;
    private boolean supportReStart;
    private boolean hideSplash;

    public Activity getmCtx() {
        return mCtx;
    }

    public void setmCtx(Activity mCtx) {
        this.mCtx = mCtx;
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
