/*
 * Runs a login through a full-screen dialog that holds a WebView, and reports the outcome through
 * Callback. The start URL is built from two string resources, and isBahaVisibility is true only
 * when both of them resolve to non-empty text. The WebView follows every redirect itself until a
 * decoded URL carries a JSON result with quoted code and message keys. That result chooses
 * onSuccess or onFail, and then the dialog is cancelled, which clears session cookies; dismissing
 * the dialog destroys the WebView. Load errors and the back key also end in onFail.
 */
package com.talnora.tc.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnora.core.tools.EfunResourceUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BahaUtil {

    private static final String TAG = "BahaUtil";

    /**
     * Goes through getBahaLoginUrl, so both the consumer key resource and the login URL resource
     * must be set for this to return true.
     */
    public static boolean isBahaVisibility(Context context) {
        return !TextUtils.isEmpty(getBahaLoginUrl(context));
    }

    private static String getBahaConsumerKey(Context context) {
        return EfunResourceUtil.findStringByName(context, "efunBahaConsumerKey");
    }

    /**
     * Returns the login URL resource with the consumer key appended, or an empty string when
     * either resource is empty. The key is looked up twice, once to check it and once to append
     * it.
     */
    private static String getBahaLoginUrl(Context context) {
        if (TextUtils.isEmpty(getBahaConsumerKey(context))) {
            LogUtil.i(TAG, "efunBahaConsumerKey is null");
            return "";
        }
        String bahaLoginUrl = EfunResourceUtil.findStringByName(context, "efunBahaLoginUrl");
        if (TextUtils.isEmpty(bahaLoginUrl)) {
            LogUtil.e(TAG, "efunBahaLoginUrl is null");
            return "";
        }
        return bahaLoginUrl + getBahaConsumerKey(context);
    }

    public interface Callback {
        void onSuccess(String bahaId);

        void onFail(String errorMsg);
    }

    /**
     * Returns at once, without calling either Callback method, when no login URL can be built.
     */
    public static void login(final Context context, final Callback callback) {
        if (TextUtils.isEmpty(getBahaLoginUrl(context))) {
            return;
        }
        // Cancelling the dialog, whether by the back key, a result or a load error, first removes
        // session cookies so the next login does not reuse the previous session. It then logs
        // whatever cookie is left for the API host.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
            @Override
            public void cancel() {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                String cookieData = cookieManager.getCookie("http://api.gamer.com.tw/");
                LogUtil.d(TAG, "http cookie" + "Data:" + cookieData);
                super.cancel();
            }
        };
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WebView webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Clearing the cache, disk files included, keeps pages from an earlier login from being
        // reused.
        webView.clearCache(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d(TAG, "shouldOverrideUrlLoading :" + url);
                // Decoding first lets the quoted JSON keys be matched even when the result arrives
                // percent-encoded.
                String decUrl = URLDecoder.decode(url);
                LogUtil.d(TAG, "decUrl :" + decUrl);
                if (decUrl.contains("\"code\"") && decUrl.contains("\"message\"")) {
                    String bahaUid = "";
                    String code = "";
                    String message = "";

                    JSONObject jsonObject = null;
                    // Only the text between the first '?' and any second '?' is parsed. For
                    // example, a decoded URL ending in
                    // ?{"code":"1000","message":"ok","data":{"bahaencodeid":"abc"}} gives code
                    // 1000 and bahaUid abc. The data value may be a nested object or a JSON
                    // string, because optString returns either one as text.
                    if (decUrl.split("[?]").length > 1) {
                        String resultJson = decUrl.split("[?]")[1];
                        LogUtil.logJson(TAG, resultJson);
                        try {
                            jsonObject = new JSONObject(resultJson);
                            code = jsonObject.optString("code");
                            message = jsonObject.optString("message");
                            LogUtil.d(TAG, "code :" + code);

                            String data = jsonObject.optString("data");
                            LogUtil.logJson(TAG, data);

                            if (!TextUtils.isEmpty(data)) {
                                jsonObject = new JSONObject(data);
                                bahaUid = jsonObject.optString("bahaencodeid", "");
                                LogUtil.d(TAG, "baha_uid :" + bahaUid);
                            }
                        } catch (JSONException e) {
                            LogUtil.e("BahaUtil","loginways result is not a jsonObject");
                            e.printStackTrace();
                        }
                    }
                    // Only code 1000 counts as success. A missing '?' or unparsable JSON leaves
                    // code empty, so onFail runs, possibly with an empty message.
                    if (callback != null) {
                        if ("1000".equals(code)) {
                            callback.onSuccess(bahaUid);
                        } else {
                            callback.onFail(message);
                        }
                    } else {
                        LogUtil.e("BahaUtil","mCallback is null!");
                        LogUtil.e("BahaUtil",message);
                    }
                    dialog.cancel();
                    return true;
                }
                // Every other URL is loaded in this same WebView, and returning true stops the
                // WebView from also loading it on its own.
                LogUtil.d(TAG, "still in baha login process");
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e(TAG, "onReceivedError  errorCode:" + errorCode);
                LogUtil.e(TAG, "onReceivedError  description:" + description);
                if (callback != null) {
                    callback.onFail("巴哈登入異常 " + errorCode);
                }
                dialog.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // getBahaLoginUrl runs again here and re-reads both resources.
        webView.loadUrl(getBahaLoginUrl(context));

        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The cancel is reported once, on the key's release. Returning false keeps the
                // default back handling, which cancels the dialog and clears cookies after that.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callback != null) {
                    callback.onFail("巴哈登入取消");
                }
                return false;
            }
        });
        // However the dialog closes, its WebView is released with it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                webView.destroy();
            }
        });
        dialog.show();
    }
}
