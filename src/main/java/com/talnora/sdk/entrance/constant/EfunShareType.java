package com.talnora.sdk.entrance.constant;

/**
 * The app a share goes to, with the package that must be installed for it.
 */
public enum EfunShareType {
    EFUN_SHARE_FACEBOOK("com.facebook.katana"),
    EFUN_SHARE_MESSENGER("com.facebook.orca"),
    EFUN_SHARE_LINE("jp.naver.line.android"),
    EFUN_SHARE_WHATSAPP("com.whatsapp"),
    EFUN_SHARE_INSTAGRAM("com.instagram.android");

    private final String packageName;

    EfunShareType(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
