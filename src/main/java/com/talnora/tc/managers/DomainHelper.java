/*
 * Resolves base URLs for login, platform, customer-service and payment requests. Each getter uses
 * the same fallback order: first a value from the dynamic URL data read through EfunDynamicUrl,
 * then one from static configuration or string resources. A non-empty result always ends with a
 * slash, so an interface path can be appended directly. An empty string is returned when the
 * context is null or no source has a value.
 */
package com.talnora.tc.managers;

import android.content.Context;
import android.text.TextUtils;

import com.talnora.core.beans.UrlBean;
import com.talnora.core.res.EfunResConfiguration;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.url.EfunDynamicUrl;

public class DomainHelper {

    public static final String SEPARATOR = "/";

    /**
     * Example: if the bean is null or its value is empty and the configured value is
     * "login.host/api", the result is "login.host/api/". A value already ending in "/" is returned
     * unchanged.
     */
    public static String getLoginPreferredUrl(Context context) {
        if (context == null) return "";
        UrlBean bean = EfunDynamicUrl.getUrlBean(context);
        String url = "";
        if (bean != null) {
            url = bean.getEfunLoginPreferredUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResConfiguration.getLoginPreferredUrl(context);
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }

    public static String getLoginSpareUrl(Context context) {
        if (context == null) return "";
        UrlBean bean = EfunDynamicUrl.getUrlBean(context);
        String url = "";
        if (bean != null) {
            url = bean.getEfunLoginSpareUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResConfiguration.getLoginSpareUrl(context);
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }

    /**
     * Falls back to the string resource named efunPlatformPreferredUrl instead of
     * EfunResConfiguration.
     */
    public static String getPlatformUrl(Context context) {
        if (context == null) return "";
        UrlBean bean = EfunDynamicUrl.getUrlBean(context);
        String url = "";
        if (bean != null) {
            url = bean.getEfunPlatformPreferredUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResourceUtil.findStringByName(context, "efunPlatformPreferredUrl");
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }

    /**
     * A non-empty preferredUrl argument wins. Otherwise the dynamic key
     * PlatFormQuestionPreferredUrl is tried, then the efunServiceUrl string resource.
     */
    public static String getCustomerServiceUrl(Context context, String preferredUrl) {
        if (context == null) return "";
        String url = preferredUrl;
        if (TextUtils.isEmpty(url)) {
            url = EfunDynamicUrl.getDynamicUrl(context, "PlatFormQuestionPreferredUrl", "");
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResourceUtil.findStringByName(context, "efunServiceUrl");
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }

    /**
     * The payment preferred and spare getters follow the login pattern, each with its own bean
     * field and configuration fallback.
     */
    public static String getEfunPayPreferredUrl(Context context) {
        if (context == null) return "";
        UrlBean bean = EfunDynamicUrl.getUrlBean(context);
        String url = "";
        if (bean != null) {
            url = bean.getEfunPayPreferredUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResConfiguration.getEfunPayPreferredUrl(context);
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }

    public static String getEfunPaySpareUrl(Context context) {
        if (context == null) return "";
        UrlBean bean = EfunDynamicUrl.getUrlBean(context);
        String url = "";
        if (bean != null) {
            url = bean.getEfunPaySpareUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = EfunResConfiguration.getEfunPaySpareUrl(context);
        }
        if (TextUtils.isEmpty(url)) return "";
        if (!url.endsWith(SEPARATOR)) {
            url = url + SEPARATOR;
        }
        return url;
    }
}
