package com.talnora.service.login;

import android.content.Context;

import com.talnora.core.url.EfunDynamicUrl;

/**
 * The login server's domains: the dynamic-URL answer first, then the packaged configuration.
 */
public class LoginService {

    public static String getLoginPreferredDomain(Context context) {
        return EfunDynamicUrl.getDynamicUrl(context, "efunLoginPreferredUrl");
    }

    public static String getLoginSpareDomain(Context context) {
        return EfunDynamicUrl.getDynamicUrl(context, "efunLoginSpareUrl");
    }
}
