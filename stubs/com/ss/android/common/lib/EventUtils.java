// Stand-in for the Toutiao (ByteDance) tracking SDK (com.ss.android.common.lib): the predefined
// events, recorded through AppLogNewUtils.onEventV3.
package com.ss.android.common.lib;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventUtils {
    public static void setRegister(String method, boolean isSuccess) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("is_success", isSuccess);
        AppLogNewUtils.onEventV3("register", new JSONObject(params));
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_num", contentNumber);
        params.put("payment_channel", paymentChannel);
        params.put("currency", currency);
        params.put("is_success", isSuccess);
        params.put("currency_amount", currencyAmount);
        AppLogNewUtils.onEventV3("purchase", new JSONObject(params));
    }

    public static void setUpdateLevel(int level) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("level", level);
        AppLogNewUtils.onEventV3("update_level", new JSONObject(params));
    }
}
