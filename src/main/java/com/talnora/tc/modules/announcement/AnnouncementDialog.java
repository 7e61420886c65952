/*
 * Shows the saved announcement page in a floating web view dialog. The constructor builds the
 * whole layout: a translucent rounded window sized from the screen's orientation, and a frame that
 * holds a close icon at its top right and a WebView inset by a margin taken from the screen size.
 * initWebView sets up the WebView and sends link taps to a Custom Tab. It then loads the
 * announcement URL read from DataHelper.
 */
package com.talnora.tc.modules.announcement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talnora.tc.R;
import com.talnora.tc.managers.DataHelper;
import com.talnora.tc.util.LogUtil;

public class AnnouncementDialog extends Dialog {

    public AnnouncementDialog(Context context) {
        super(context);
        init();
    }

    /*
     * Skips the SSL check; for testing only
     */
    protected static boolean DISABLE_SSL_CHECK_FOR_TESTING;

    private void init() {
        // Touching outside the dialog cancels it, the same as tapping the close icon.
        setCanceledOnTouchOutside(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        GradientDrawable rect = new GradientDrawable();
        // The bb alpha prefix makes the white background partly transparent, and the corner radius
        // comes from a dimension resource.
        rect.setColor(Color.parseColor("#bbffffff"));
        rect.setCornerRadius(getContext().getResources().getDimension(R.dimen.e_twui4_radius_m));
        getWindow().setBackgroundDrawable(rect);//设置窗口的背景改成半透明

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        LogUtil.i("dm.widthPixels " + dm.widthPixels);
        LogUtil.i("dm.heightPixels " + dm.heightPixels);

        ViewGroup.LayoutParams dialogParams;
        final int margin;
        // Landscape uses 65% of the width by 85% of the height, portrait 90% by 65%. The margin
        // grows with the gap between the sides: a 1920x1080 landscape screen gives a 1248x918
        // dialog and a margin of 1080/90 + 840/35 = 12 + 24 = 36 pixels.
        if (dm.widthPixels > dm.heightPixels) {
            dialogParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.65), (int) (dm.heightPixels * 0.85));
            margin = dm.heightPixels / 90 + (dm.widthPixels - dm.heightPixels) / 35;//横屏设置边距
        } else {
            dialogParams = new ViewGroup.LayoutParams((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.65));
            margin = dm.widthPixels / 90 + (dm.heightPixels - dm.widthPixels) / 35;//竖屏设置边距
        }

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The frame is added with the computed pixel size, so that size sets the dialog's content
        // area.
        addContentView(frameLayout, dialogParams);

        ImageView closeIcon=new ImageView(getContext());
        Glide.with(getContext()).load(R.drawable.e_twui4_announce_close).into(closeIcon);
        // The close icon is a square twice the margin wide, 72 pixels in the example above, and
        // sits a sixth of the margin (6 pixels) from the top and right edges.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin * 2, margin * 2);
        layoutParams.setMargins(0, margin/6, margin/6, 0);
        layoutParams.gravity = Gravity.RIGHT;
        frameLayout.addView(closeIcon, layoutParams);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        WebView webView=new WebView(getContext());
        FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The WebView fills the frame minus the full margin on every side.
        webLayoutParams.setMargins(margin, margin, margin, margin);
        frameLayout.addView(webView, webLayoutParams);
        initWebView(webView);

    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView) {
        // Passing true also clears disk files, so each new dialog fetches the page again rather
        // than showing a cached copy.
        webView.clearCache(true);// 清除缓存

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);

        String cacheDirPath = getContext().getApplicationContext().getCacheDir()
                .getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, HTTP resources inside an HTTPS page are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setAppCachePath(cacheDirPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {settings.setAllowContentAccess(true);}

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.enableUrlBarHiding();

                    CustomTabsIntent customTabsIntent = builder.build();

                    // Outside an Activity the intent needs FLAG_ACTIVITY_NEW_TASK, so it is built
                    // by hand; the animation bundle is passed only from Jelly Bean on, where
                    // startActivity accepts options.
                    if(getContext() instanceof Activity) {
                        customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                    } else {
                        Intent intent = customTabsIntent.intent;
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getContext().startActivity(intent, customTabsIntent.startAnimationBundle);
                        } else {
                            getContext().startActivity(intent);
                        }
                    }
                }catch(Exception e){
                    LogUtil.e("error while init OverrideUrlLoading in Announcement");
                    e.printStackTrace();
                    // If the Custom Tab cannot be started, the link opens in the dialog's own
                    // WebView instead.
                    view.loadUrl(url);
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (DISABLE_SSL_CHECK_FOR_TESTING) {
                    handler.proceed();
                } else {
                    super.onReceivedSslError(view, handler, error);
                    handler.cancel();
                }
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The URL is read once at construction, so a URL saved later only shows in a new dialog.
        webView.loadUrl(DataHelper.getAnnouncementUrl(getContext()));
    }
}
