package com.talnora.tc.modules.vip;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.tc.R;
import com.talnora.tc.modules.base.BaseDialog;
import com.talnora.tc.network.been.VipMessageEntity;
import com.talnora.tc.util.LogUtil;

/**
 * Member tips shown after login: an image or a text, with a close button. Callers finish the login
 * in their dismiss listener.
 */
public class VipDialog extends BaseDialog {

    public VipDialog(Activity activity) {
        super(activity);
        init();
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must run before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.e_twui4_dialog_vip);
        findViewById(R.id.vip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * imgFlag picks the image or the tips. With a page URL, tapping the content opens it with the
     * user's uid, sign and timestamp appended.
     */
    public void setContent(VipMessageEntity.Data data, String userId, String sign, String timestamp) {
        ImageView image = findViewById(R.id.vip_image);
        TextView tips = findViewById(R.id.vip_tips);
        View content;
        if (data.isImgFlag()) {
            tips.setVisibility(View.GONE);
            Glide.with(getContext()).load(data.getImage()).into(image);
            content = image;
        } else {
            image.setVisibility(View.GONE);
            tips.setText(data.getTips());
            content = tips;
        }
        if (TextUtils.isEmpty(data.getUrl())) {
            return;
        }
        final String url = data.getUrl() + (data.getUrl().contains("?") ? "&" : "?")
                + "uid=" + userId + "&sign=" + sign + "&timestamp=" + timestamp;
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getAty().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("no app opens " + url);
                }
            }
        });
    }
}
