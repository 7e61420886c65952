/*
 * Builds a modal two-button message dialog in code. The constructor lays out a centered white card
 * whose top 70% is a replaceable content area and whose bottom 30% holds two equal buttons. Before
 * showing it, callers fill it through the setters: button text and listeners, a plain message or a
 * custom view, and optional button colors. Nothing in the class dismisses the dialog and outside
 * touches are ignored, so a button listener has to call dismiss or cancel for a click to close it.
 * The getters expose the buttons for further styling.
 */
package com.talnora.tc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnora.tc.R;

public class MessageDialog extends Dialog {

  /**
   * The buttons and the content area are assigned by init inside the constructor and never
   * cleared, so they are non-null once construction finishes.
   */
  private Button mLeftBtn;
  private Button mRightBtn;
  private RelativeLayout mContentLayout;

  public MessageDialog(Context context) {
    // The full-screen theme lets the transparent root span the screen, so the window background
    // set in init surrounds the centered card.
    super(context, android.R.style.Theme_Holo_NoActionBar_Overscan);
    init();
  }

  private void init() {
    setCanceledOnTouchOutside(false);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
    // requestFeature has to run before setContentView below, because Window throws once content
    // has been added.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    RelativeLayout root = new RelativeLayout(getContext());
    root.setBackgroundColor(Color.TRANSPARENT);
    setContentView(root);

    // The card has fixed pixel dimensions from resources and is centered in the root; everything
    // below is sized from its width and height.
    LinearLayout dialog = new LinearLayout(getContext());
    dialog.setOrientation(LinearLayout.VERTICAL);
    float radius = getContext().getResources().getDimension(R.dimen.e_twui4_radius_l);
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.WHITE);
    background.setCornerRadius(radius);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      dialog.setBackground(background);
    } else {
      dialog.setBackgroundDrawable(background);
    }
    int height = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_height);
    int width = (int) getContext().getResources().getDimension(R.dimen.e_twui4_dialog_width);
    RelativeLayout.LayoutParams dialogLp = new RelativeLayout.LayoutParams(width, height);
    dialogLp.addRule(RelativeLayout.CENTER_IN_PARENT);
    root.addView(dialog, dialogLp);

    mContentLayout = new RelativeLayout(getContext());
    mContentLayout.setBackgroundColor(Color.TRANSPARENT);
    // The content and button rows split the card height 70/30: a 200 px card gives 140 px and 60
    // px after the int truncation.
    dialog.addView(mContentLayout, new LinearLayout.LayoutParams(width, (int) (height * 0.7)));

    LinearLayout buttonBarLayout = new LinearLayout(getContext());
    buttonBarLayout.setOrientation(LinearLayout.HORIZONTAL);
    buttonBarLayout.setBackgroundColor(Color.TRANSPARENT);
    dialog.addView(buttonBarLayout, new LinearLayout.LayoutParams(width, (int) (height * 0.3)));

    mLeftBtn = new Button(getContext());
    setButtonStyle(mLeftBtn);
    GradientDrawable normal = new GradientDrawable();
    // The eight values are x/y radius pairs for top-left, top-right, bottom-right and bottom-left,
    // so only the bottom-left corner is rounded to match the card; the right button below rounds
    // only bottom-right.
    normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius});
    normal.setColor(Color.parseColor("#00d2c1"));
    GradientDrawable press = new GradientDrawable();
    press.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius});
    press.setColor(Color.parseColor("#00b9aa"));
    StateListDrawable backgroundLeft = new StateListDrawable();
    // Pressed is added first because the empty state set matches every state and StateListDrawable
    // uses the first match.
    backgroundLeft.addState(new int[]{android.R.attr.state_pressed}, press);
    backgroundLeft.addState(new int[]{}, normal);
    mLeftBtn.setBackgroundDrawable(backgroundLeft);

    mRightBtn = new Button(getContext());
    setButtonStyle(mRightBtn);
    normal = new GradientDrawable();
    normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f});
    normal.setColor(Color.parseColor("#57a7ee"));
    press = new GradientDrawable();
    press.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f});
    press.setColor(Color.parseColor("#3991de"));
    StateListDrawable backgroundRight = new StateListDrawable();
    backgroundRight.addState(new int[]{android.R.attr.state_pressed}, press);
    backgroundRight.addState(new int[]{}, normal);
    mRightBtn.setBackgroundDrawable(backgroundRight);

    // Equal weights and equal 2 px margins give both buttons the same width, with a 4 px gap
    // between them where the card shows through.
    LinearLayout.LayoutParams leftButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    leftButtonLp.rightMargin = 2;
    buttonBarLayout.addView(mLeftBtn, leftButtonLp);
    LinearLayout.LayoutParams rightButtonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    rightButtonLp.leftMargin = 2;
    buttonBarLayout.addView(mRightBtn, rightButtonLp);
  }

  private void setButtonStyle(Button button) {
    button.setTextColor(Color.WHITE);
    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
    button.setGravity(Gravity.CENTER);
    button.setPadding(0, 0, 0, 0);
  }

  /**
   * Replaces both the text and the click listener; until this is called the left button is blank
   * and clicking it does nothing.
   */
  public void setLeftButton(String text, View.OnClickListener onClickListener) {
    if (mLeftBtn != null) {
      mLeftBtn.setText(text);
      mLeftBtn.setOnClickListener(onClickListener);
    }
  }

  public void setRightButton(String text, View.OnClickListener onClickListener) {
    if (mRightBtn != null) {
      mRightBtn.setText(text);
      mRightBtn.setOnClickListener(onClickListener);
    }
  }

  /**
   * Clears whatever setMessage or an earlier call placed there, so the last of these calls wins;
   * the view keeps its own size and is centered.
   */
  public void setMessageView(View view) {
    if (mContentLayout != null) {
      mContentLayout.removeAllViews();
      RelativeLayout.LayoutParams contentLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      contentLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
      mContentLayout.addView(view, contentLayoutLp);
    }
  }

  /**
   * Follows the same replacement rule as setMessageView, but builds a centered text view inset 10
   * raw pixels from each side.
   */
  public void setMessage(String msg) {
    if (mContentLayout != null) {
      mContentLayout.removeAllViews();
      TextView message = new TextView(getContext());
      message.setText(msg);
      message.setGravity(Gravity.CENTER);
      message.setTextColor(Color.parseColor("#4c4c4c"));
      message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      RelativeLayout.LayoutParams messageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      messageLp.leftMargin = 10;
      messageLp.rightMargin = 10;
      messageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
      mContentLayout.addView(message, messageLp);
    }
  }

  public Button getLeftButton() {
    return mLeftBtn;
  }

  public Button getRightButton() {
    return mRightBtn;
  }

  /**
   * Rebuilds the left background with the same bottom-left-only rounding; both arguments go
   * through Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
   */
  public void setLeftButtonBackgroundColor(String normalColor, String pressedColor) {
    float radius = getContext().getResources().getDimension(R.dimen.e_twui4_radius_l);
    GradientDrawable normal = new GradientDrawable();
    normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius});
    normal.setColor(Color.parseColor(normalColor));
    GradientDrawable press = new GradientDrawable();
    press.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, radius, radius});
    press.setColor(Color.parseColor(pressedColor));
    StateListDrawable backgroundLeft = new StateListDrawable();
    backgroundLeft.addState(new int[]{android.R.attr.state_pressed}, press);
    backgroundLeft.addState(new int[]{}, normal);
    mLeftBtn.setBackgroundDrawable(backgroundLeft);
  }

  /**
   * Mirrors setLeftButtonBackgroundColor for the right button and keeps the bottom-right-only
   * rounding; the pressed color shows only while pressed because it is the first state added.
   */
  public void setRightButtonBackgroundColor(String normalColor, String pressedColor) {
    float radius = getContext().getResources().getDimension(R.dimen.e_twui4_radius_l);
    GradientDrawable normal = new GradientDrawable();
    normal.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f});
    normal.setColor(Color.parseColor(normalColor));
    GradientDrawable press = new GradientDrawable();
    press.setCornerRadii(new float[]{0f, 0f, 0f, 0f, radius, radius, 0f, 0f});
    press.setColor(Color.parseColor(pressedColor));
    StateListDrawable backgroundRight = new StateListDrawable();
    backgroundRight.addState(new int[]{android.R.attr.state_pressed}, press);
    backgroundRight.addState(new int[]{}, normal);
    mRightBtn.setBackgroundDrawable(backgroundRight);
  }
}
