/*
 * Builds an agreement prompt entirely in code: init creates a transparent full-screen root and
 * centres a fixed-size white card in it. setPage fills the upper part of the card with a WebView,
 * and the lower part holds two equal buttons. Each button, and the first Back press, reports to
 * the optional CallBack and then cancels the dialog, so the caller learns the choice through
 * onAgree, onDisagree or onCancel. The CallBack is stored before init runs, and the click handlers
 * read it only when pressed.
 */
package com.talnora.tc.modules.protocol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talnora.tc.R;
import com.talnora.tc.util.ResourceUtil;

/**
 * Full-screen dialog with a centred white card: the agreement page at the given URL on top, and
 * disagree and agree buttons below. Touching outside does nothing, so only the buttons or Back
 * close it.
 */
public class ProtocolDialog extends Dialog{


    private Button mLeftBtn,mRightBtn;

    /**
     * Host for the page view; setPage checks it for null and clears it before adding a fresh
     * WebView, so it has to be assigned before setPage is called.
     */
    private RelativeLayout mContentLayout;

    /**
     * Optional; every use checks it for null, so a null CallBack just lets the dialog close
     * without reporting anything.
     */
    private CallBack mCallBack;

    public ProtocolDialog(Context context,String url,CallBack callBack) {
        // The overscan no-action-bar Holo theme gives a full-screen window, while the card itself
        // is sized from dimension resources rather than from the screen.
        super(context,android.R.style.Theme_Holo_NoActionBar_Overscan);
        mCallBack = callBack;
        init(url);
    }

    private void init(String url){
        setCanceledOnTouchOutside(false);

        Window window = getWindow();

        int dimColor = Color.parseColor("#80000000");
        window.setBackgroundDrawable(new ColorDrawable(dimColor));
        // requestFeature has to come before the setContentView call below, because the framework
        // rejects feature requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(rootLayout);

        LinearLayout cardLayout = new LinearLayout(getContext());
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        // The same radius is reused for the outer bottom corners of the two buttons so their fills
        // follow the card's rounded bottom edge.
        float radius = getContext().getResources().getDimension(R.dimen.e_twui4_radius_l);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(radius);
        cardLayout.setBackgroundDrawable(drawable);

        int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_height);
        int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_width);


        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(cardLayout,lp);

        mContentLayout = new RelativeLayout(getContext());
        mContentLayout.setBackgroundColor(Color.TRANSPARENT);
        // The card height is split 70/30 between page and buttons, truncated by the int casts: a
        // height of 301 px gives 210 px for the page and 90 px for the buttons, leaving 1 px
        // unused.
        cardLayout.addView(mContentLayout,new LinearLayout.LayoutParams(width,(int)(height * 0.7)));

        setPage(url);

        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        cardLayout.addView(buttonLayout,new LinearLayout.LayoutParams(width,(int)(height * 0.3)));


        mLeftBtn = new Button(getContext());

        setButtonStyle(mLeftBtn);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Radii come in x/y pairs clockwise from top-left, so only the bottom-left corner is
        // rounded. This matches the card's own corner radius.
        gradientDrawable.setCornerRadii(new float[]{0,0,0,0,0,0,radius,radius});
        gradientDrawable.setColor(Color.parseColor("#7d7d7d"));
        mLeftBtn.setBackgroundDrawable(gradientDrawable);
        mLeftBtn.setText(ResourceUtil.getString(getContext(),"e_twui4_d_protocol_cancel_login"));
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBack != null)
                    mCallBack.onDisagree();
                // The callback runs while the dialog is still showing, and no cancel listener is
                // set here, so the callback is the only notification of the choice.
                ProtocolDialog.this.cancel();
            }
        });


        mRightBtn = new Button(getContext());
        setButtonStyle(mRightBtn);
        gradientDrawable = new GradientDrawable();
        // Only the bottom-right pair is non-zero, mirroring the left button so the two fills
        // together round both bottom corners of the card.
        gradientDrawable.setCornerRadii(new float[]{0,0,0,0,radius,radius,0,0});
        gradientDrawable.setColor(Color.parseColor("#ffbf13"));
        mRightBtn.setBackgroundDrawable(gradientDrawable);
        mRightBtn.setText(ResourceUtil.getString(getContext(),"e_twui4_d_protocol_agree_login"));
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallBack != null)
                    mCallBack.onAgree();
                ProtocolDialog.this.cancel();
            }
        });

        LinearLayout.LayoutParams params;
        // Equal weights of 1 split the row evenly, and the 2 px margins on the facing sides leave
        // a 4 px gap between the buttons.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
        params.rightMargin = 2;
        buttonLayout.addView(mLeftBtn,params);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
        params.leftMargin = 2;
        buttonLayout.addView(mRightBtn,params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event counts; auto-repeated Back events fall through to the default
        // key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(mCallBack != null){
                // Back reports onCancel rather than onDisagree, so a caller can tell a plain
                // dismissal from an explicit refusal.
                mCallBack.onCancel();
            }
            cancel();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setButtonStyle(Button btn){
        btn.setTextColor(Color.WHITE);
        // The size is in dp, so it scales with screen density but not with the user's font-size
        // setting.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0,0,0,0);
    }

    /**
     * Shows the agreement page in the content area. It does nothing until mContentLayout exists,
     * so in init it must follow the creation of the content area. Links open in the same view.
     */
    private void setPage(String url){
        if(mContentLayout != null){
            // Clearing first means a second call replaces the page instead of stacking WebViews.
            mContentLayout.removeAllViews();

            WebView webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient());
            webView.setBackgroundColor(Color.TRANSPARENT);
            mContentLayout.addView(webView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadUrl(url);
        }
    }

    /**
     * Choices reported by the dialog: one method is called per button press or first Back press,
     * just before the dialog cancels itself.
     */
    public interface CallBack{

        void onAgree();

        void onDisagree();

        void onCancel();
    }
}
