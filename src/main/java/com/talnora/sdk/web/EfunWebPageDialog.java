/*
 * Builds its whole layout in code: a vertical LinearLayout holding a fixed-size close button above
 * a WebView that takes the remaining height. Closing by the button, by Back or by any other
 * dismiss passes through the single dismiss listener, which destroys the WebView.
 */
package com.talnora.sdk.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnora.sdk.callback.EfunWebviewCallback;

/**
 * A full-screen web page over the game: a close button on top of a WebView that keeps the links
 * it follows. Back goes back in the page's history, then closes. The callback (if any) hears
 * onFinish once the page has closed.
 */
public class EfunWebPageDialog extends Dialog {

    private WebView mWebView;

    public EfunWebPageDialog(Activity activity, String url, final EfunWebviewCallback callback) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextSize(20);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        // Converts 48 density-independent pixels to pixels. At density 2.0 this gives 96, and at
        // 1.5 it gives 72; the cast drops any fraction.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(size, size));

        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a followed link would open in an outside browser app instead of
        // inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 makes the WebView fill all the height left under the close
        // button.
        layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The WebView is destroyed before the callback runs, so nothing may touch it after
                // dismissal.
                mWebView.destroy();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }
}
