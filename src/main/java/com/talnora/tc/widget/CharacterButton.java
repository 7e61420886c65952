/*
 * Builds a rounded, press-aware button in code from a type string and a long/short flag. The
 * constructor stores both and then runs init, which picks one of two layouts. The "google" type
 * gets a left-aligned icon and text that fill the button; every other type gets an icon and text
 * packed together and centered. The lookup methods map the same type keys to an icon, a string
 * resource, a text color and a two-state background, and send unknown keys to one shared default.
 * A click hands the view and its type to whatever HomeOnClickListener is set at that moment.
 */
package com.talnora.tc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talnora.tc.R;
import com.talnora.tc.modules.home.HomeOnClickListener;
import com.talnora.tc.util.ResourceUtil;

public class CharacterButton extends RelativeLayout {

  private Context context;
  /**
   * Null until setHomeOnClickListener is called; it is read at click time, so it can be set or
   * replaced after construction.
   */
  private HomeOnClickListener listener;
  /**
   * Key for every lookup below and the value reported to the listener on click.
   */
  private String type;
  /**
   * Selects the larger 15sp text, the wider text margin in the "google" layout, and the string
   * resources whose names end in _l.
   */
  private boolean isLong;

  public CharacterButton(Context context, String type) {
    this(context, type, false);
  }

  public CharacterButton(Context context, String type, boolean isLong) {
    super(context);
    this.context = context;
    this.type = type;
    this.isLong = isLong;
    // init runs last so that type and isLong are already set when it reads them.
    init();
  }

  private void init() {
    // The literal is compared with equals, so a null type falls through to the else branch, where
    // the string switch in getBgDrawable throws NullPointerException during construction.
    if ("google".equals(type)) {
      setBackground(getBgDrawable(type));
      LinearLayout contentLayout = new LinearLayout(getContext());
      contentLayout.setOrientation(LinearLayout.HORIZONTAL);
      contentLayout.setGravity(Gravity.CENTER_VERTICAL);
      contentLayout.setBackgroundColor(Color.TRANSPARENT);
      // The row fills the whole button, so the icon sits at the left edge instead of being
      // centered.
      LayoutParams contentLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView(contentLayout, contentLayoutLp);

      // One dimension drives every size in this branch: with padding 4 px the icon is 44 px square
      // with a 6 px left inset, and the text starts 16 px (long) or 4 px (short) after it; the 1.5
      // product is truncated by the int cast.
      int padding = (int) getContext().getResources().getDimension(R.dimen.e_twui4_home_google_padding);

      ImageView iconView = new ImageView(getContext());
      // Glide loads the resource into the view asynchronously, so this branch never goes through
      // getIconId.
      Glide.with(getContext()).load(R.drawable.e_twui4_home_google_icon).into(iconView);
      LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(padding * 11, padding * 11);
      iconLp.leftMargin = (int) (padding * 1.5);
      contentLayout.addView(iconView, iconLp);

      TextView textView = new TextView(getContext());
      textView.setText(getText(type));
      textView.setAllCaps(false);
      textView.setPadding(0, 0, 0, 0);
      textView.setGravity(Gravity.CENTER_VERTICAL);
      // The pressed spec comes first because a ColorStateList returns the first matching entry and
      // the empty spec matches every state; in reverse order the pressed color would never show.
      textView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[]{}}, new int[]{Color.WHITE, Color.parseColor("#757575")}));
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLong ? 15F :12F);
      LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textViewLp.leftMargin = isLong ? padding * 4 : padding;
      contentLayout.addView(textView, textViewLp);
    } else {
      setBackground(getBgDrawable(type));
      LinearLayout contentLayout = new LinearLayout(context);
      contentLayout.setOrientation(LinearLayout.HORIZONTAL);
      contentLayout.setBackgroundColor(Color.TRANSPARENT);

      ImageView iconView = new ImageView(context);
      iconView.setImageResource(getIconId(type));
      // The icon side is half the standard button height, so 80 px gives a 40 px square; the 6 px
      // side margins are raw pixels, not scaled by density.
      int width = (int) (getResources().getDimension(R.dimen.e_twui4_home_btn_height) * 0.5);
      LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(width, width);
      iconLp.gravity = Gravity.CENTER_VERTICAL;
      iconLp.setMargins(6, 0, 6, 0);
      contentLayout.addView(iconView, iconLp);

      TextView textView = new TextView(context);
      textView.setAllCaps(false);
      textView.setText(getText(type));
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(getTextColor(type));
      textView.setPadding(0, 0, 0, 0);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isLong ? 15F :12F);
      // The text takes the rest of the row, and the row wraps its content and is centered by
      // CENTER_IN_PARENT below, so icon and text stay together in the middle.
      LinearLayout.LayoutParams textViewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      textViewLp.gravity = Gravity.CENTER_VERTICAL;
      contentLayout.addView(textView, textViewLp);

      LayoutParams contentLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
      contentLp.addRule(CENTER_IN_PARENT);
      addView(contentLayout, contentLp);
    }

    // The field is read on each click rather than captured here, so a listener set after
    // construction still receives the view and this button's type; with none set, a click only
    // shows the pressed background.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onClick(v, type);
        }
      }
    });
  }

  public void setHomeOnClickListener(HomeOnClickListener listener) {
    this.listener = listener;
  }

  /**
   * Overridden because init calls setBackground during construction; below API 16 the framework
   * method does not exist, so the older setBackgroundDrawable is used and the lint warning is
   * suppressed.
   */
  @SuppressLint("NewApi")
  @Override
  public void setBackground(Drawable background) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      super.setBackground(background);
    } else {
      super.setBackgroundDrawable(background);
    }
  }

  /**
   * type must not be null, because a switch on a null String throws NullPointerException. Unknown
   * types get the efun icon. ZoomButton shows the same icons.
   */
  static int getIconId(String type) {
    switch (type) {
      case "google":
        return R.drawable.e_twui4_home_google_icon;
      case "fb":
        return R.drawable.e_twui4_home_fb_btn;
      case "baha":
        return R.drawable.e_twui4_home_baha_icon;
      case "mac":
        return R.drawable.e_twui4_home_mac_icon;
      case "efun_register":
        return R.drawable.e_twui4_home_register_icon;
      default:
        return R.drawable.e_twui4_home_efun_icon;
    }
  }

  /**
   * isLong picks the resource name ending in _l; names are looked up as strings through
   * ResourceUtil, and unknown types fall back to the e_twui4_home_efun pair.
   */
  private String getText(String type) {
    if (isLong) {
      switch (type) {
        case "google":
          return ResourceUtil.getString(context, "e_twui4_home_google_l");
        case "fb":
          return ResourceUtil.getString(context, "e_twui4_home_fb_l");
        case "baha":
          return ResourceUtil.getString(context, "e_twui4_home_baha_l");
        case "mac":
          return ResourceUtil.getString(context, "e_twui4_home_mac_l");
        case "efun_register":
          return ResourceUtil.getString(context, "e_twui4_home_register_l");
        default:
          return ResourceUtil.getString(context, "e_twui4_home_efun_l");
      }
    } else {
      switch (type) {
        case "google":
          return ResourceUtil.getString(context, "e_twui4_home_google");
        case "fb":
          return ResourceUtil.getString(context, "e_twui4_home_fb");
        case "baha":
          return ResourceUtil.getString(context, "e_twui4_home_baha");
        case "mac":
          return ResourceUtil.getString(context, "e_twui4_home_mac");
        case "efun_register":
          return ResourceUtil.getString(context, "e_twui4_home_register");
        default:
          return ResourceUtil.getString(context, "e_twui4_home_efun");
      }
    }
  }

  /**
   * Only the non-"google" layout calls this; the "google" text color comes from the state list
   * built in init.
   */
  private int getTextColor(String type) {
    switch (type) {
      case "google":
        return Color.parseColor("#757575");
      case "fb":
        return Color.parseColor("#4482de");
      case "baha":
        return Color.WHITE;
      case "mac":
        return Color.parseColor("#57a7ee");
      case "efun_register":
        return Color.parseColor("#ffbf13");
      default:
        return Color.WHITE;
    }
  }

  private StateListDrawable getBgDrawable(String type) {
    // Corner radius and stroke widths are fractions of one dimension: with radius 10 px the
    // corners are 4 px and the strokes 2 px or 4 px, and a radius under 5 px truncates the 0.2
    // strokes to 0.
    float radius = getResources().getDimension(R.dimen.e_twui4_radius_m);
    GradientDrawable normal = new GradientDrawable();
    GradientDrawable press = new GradientDrawable();
    normal.setCornerRadius(0.4f * radius);
    press.setCornerRadius(0.4f * radius);
    switch (type) {
      case "google":
        normal.setColor(Color.WHITE);
        normal.setStroke((int) (0.4 * radius), Color.parseColor("#c6dafb"));
        press.setColor(Color.parseColor("#4285f4"));
        press.setStroke((int) (0.4 * radius), Color.WHITE);
        break;
      case "fb":
        normal.setColor(Color.WHITE);
        normal.setStroke((int) (0.2 * radius), Color.parseColor("#4482de"));
        press.setColor(Color.WHITE);
        press.setStroke((int) (0.4 * radius), Color.parseColor("#2063c5"));
        break;
      case "baha":
        normal.setColor(Color.parseColor("#00c8b8"));
        press.setColor(Color.parseColor("#01b6a8"));
        break;
      case "mac":
        normal.setColor(Color.WHITE);
        normal.setStroke((int) (0.2 * radius), Color.parseColor("#57a7ee"));
        press.setColor(Color.parseColor("#dae8fc"));
        press.setStroke((int) (0.2 * radius), Color.parseColor("#57a7ee"));
        break;
      case "efun_register":
        normal.setColor(Color.WHITE);
        normal.setStroke((int) (0.2 * radius), Color.parseColor("#ffbf13"));
        press.setColor(Color.parseColor("#fff2d0"));
        press.setStroke((int) (0.2 * radius), Color.parseColor("#ffbf13"));
        break;
      // Like "baha", unknown types get a plain fill with no stroke, and only the fill changes on
      // press.
      default:
        normal.setColor(Color.parseColor("#fe9307"));
        press.setColor(Color.parseColor("#ee7000"));
        break;
    }
    // Pressed is added before the empty state set, which matches every state; StateListDrawable
    // uses the first match, so the reverse order would never show the press.
    StateListDrawable background = new StateListDrawable();
    background.addState(new int[]{android.R.attr.state_pressed}, press);
    background.addState(new int[]{}, normal);
    return background;
  }
}
