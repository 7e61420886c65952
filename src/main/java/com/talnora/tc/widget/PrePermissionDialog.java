/*
 * Shows a fixed notice card built entirely in code, with no setters. A message from resources
 * fills the top 70%, and the bottom 30% is one tappable strip with a label and a Glide-loaded
 * image. Tapping the strip calls cancel, so callers react through the standard Dialog cancel or
 * dismiss listeners, while outside touches do nothing.
 */
package com.talnora.tc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.tc.R;
import com.talnora.tc.util.ResourceUtil;

public class PrePermissionDialog extends Dialog {

  public PrePermissionDialog(Context context) {
    super(context);
    init();
  }

  private void init() {
    setCanceledOnTouchOutside(false);
    // The window is transparent, so only the white rounded card is drawn; the requestFeature call
    // that follows has to come before setContentView.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    RelativeLayout root = new RelativeLayout(getContext());
    root.setBackgroundColor(Color.TRANSPARENT);
    setContentView(root);

    LinearLayout dialog = new LinearLayout(getContext());
    dialog.setOrientation(LinearLayout.VERTICAL);
    float radius = getContext().getResources().getDimension(R.dimen.e_twui4_radius_l);
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.WHITE);
    background.setCornerRadius(radius);
    dialog.setBackgroundDrawable(background);
    // The card size comes from the same dimension resources as MessageDialog, in raw pixels.
    int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_height);
    int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_width);
    RelativeLayout.LayoutParams dialogLp = new RelativeLayout.LayoutParams(width, height);
    dialogLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    root.addView(dialog, dialogLp);

    RelativeLayout messageLayout = new RelativeLayout(getContext());
    messageLayout.setBackgroundColor(Color.TRANSPARENT);
    dialog.addView(messageLayout, new LinearLayout.LayoutParams(width, (int) (height * 0.7)));

    TextView message = new TextView(getContext());
    message.setText(ResourceUtil.getString(getContext(), "e_twui4_pd_pre_content"));
    message.setGravity(Gravity.CENTER);
    message.setTextColor(Color.parseColor("#4c4c4c"));
    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    messageLp.leftMargin = 10;
    messageLp.rightMargin = 10;
    messageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    messageLayout.addView(message, messageLp);

    GradientDrawable normal = new GradientDrawable();
    // Both bottom corners are rounded because this single strip spans the full width of the card.
    normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius});
    normal.setColor(Color.parseColor("#57a7ee"));
    GradientDrawable press = new GradientDrawable();
    press.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius});
    press.setColor(Color.parseColor("#3991de"));
    StateListDrawable confirmBackground = new StateListDrawable();
    // Pressed comes first: the empty state set matches everything, and StateListDrawable takes the
    // first match.
    confirmBackground.addState(new int[]{android.R.attr.state_pressed}, press);
    confirmBackground.addState(new int[]{}, normal);

    RelativeLayout confirmLayout = new RelativeLayout(getContext());
    confirmLayout.setBackgroundDrawable(confirmBackground);
    dialog.addView(confirmLayout, new LinearLayout.LayoutParams(width, (int) (height * 0.3)));

    TextView confirm = new TextView(getContext());
    confirm.setText(ResourceUtil.getString(getContext(), "e_twui4_d_goon"));
    confirm.setTextColor(Color.WHITE);
    confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    confirm.setGravity(Gravity.CENTER);
    confirm.setPadding(0, 0, 0, 0);
    RelativeLayout.LayoutParams confirmLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    confirmLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    confirmLayout.addView(confirm, confirmLp);

    ImageView imageView = new ImageView(getContext());
    Glide.with(getContext()).load(R.drawable.e_twui4_dialog_goon).into(imageView);
    // The image is sized from the card height: with a 200 px card the strip is 60 px tall and the
    // image is 40 px square, inset 20 px from the right and 10 px from the top, which leaves 10 px
    // below it.
    int size = (int) (height * 0.2);
    RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(size, size);
    imageViewLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    imageViewLp.rightMargin = (int) (height * 0.1);
    imageViewLp.topMargin = (int) (height * 0.05);
    confirmLayout.addView(imageView, imageViewLp);

    // The listener sits on the whole strip, so taps on the label or image also cancel; cancel runs
    // any registered OnCancelListener and then dismisses.
    confirmLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });
  }
}
