/*
 * Builds and shows a floating bar over an Activity: a round logo with a pill-shaped row of icon
 * buttons, added straight to the Activity's WindowManager as a sub-panel window. show() removes
 * any window already shown and then builds a new one; the constructor creates all child views and
 * attaches the window, with no separate attach step. One static reference holds the window that is
 * showing, and removeView() clears it, so hide() and getFloatingWindow() only ever see the live
 * window. A click on an icon or on the logo first removes the window and then passes a ButtonsBean
 * to the listener. When the logo sits on the right, the icon order, margins and anchor are
 * mirrored, and onDraw() moves the window out of a display cutout.
 */
package com.meldaro.twplatform.floating;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meldaro.twplatform.R;
import com.meldaro.twplatform.manager.bean.FloatingButtons;
import com.meldaro.twplatform.util.GlideUtil;
import com.meldaro.twplatform.util.LogUtil;
import com.meldaro.twplatform.util.SPUtil;
import com.meldaro.twplatform.util.ScreenUtil;

import java.util.ArrayList;

public class FloatingWindow extends RelativeLayout {
    
    private static final String LOG_TAG = "FloatingWindow";

    /**
     * The window currently attached, or null once removeView() has run. A new show() overwrites
     * it.
     */
    private static FloatingWindow mFloatingWindow;

    private Activity mActivity;
    private WindowManager mWindowManager;
    /**
     * Set to the floating diameter. The window height, icon sizes, margins and corner radius are
     * all fractions of this value.
     */
    private int mWindowHeight;
    private int mWindowWidth;
    private ArrayList<FloatingButtons.ButtonsBean> mItemBeans;
    private FloatingWindowClickListener mListener;

    /**
     * Show!
     *
     * @param globalPositionX Float logo position x
     */
    public static void show(Activity activity, int globalPositionX, int globalPositionY, ArrayList<FloatingButtons.ButtonsBean> itemBeans,
                            FloatingWindowClickListener listener) {
        // A window still attached is removed first. This then replaces the static reference with
        // the new window and adds it to the window manager at once.
        hide();
        mFloatingWindow = new FloatingWindow(activity, globalPositionX, globalPositionY, itemBeans, listener);
    }

    public static void hide() {
        if (mFloatingWindow != null) {
            mFloatingWindow.removeView();
        }
    }

    private FloatingWindow(Activity activity, int globalPositionX, int globalPositionY, ArrayList<FloatingButtons.ButtonsBean> itemBeans,
                           FloatingWindowClickListener listener) {
        super(activity);
        mActivity = activity;
        mItemBeans = itemBeans;
        mListener = listener;
        mWindowManager = mActivity.getWindowManager();
        initView(globalPositionX,globalPositionY);
    }

    /**
     * Sizes everything from the diameter. For example, a diameter of 100 with 3 items gives a
     * width of 100 * (3 * 0.9 + 0.8) = 350. That equals three 70-pixel icons plus margins of 65 +
     * 10, 10 + 10 and 10 + 35.
     */
    private void initView(int globalPositionX,int globalPositionY) {

        // Calculate layout W and H
        LogUtil.d(LOG_TAG, "positionX : " + globalPositionX + " , positionY : " + globalPositionY);
        // Setting a background, even a transparent one, lets this ViewGroup draw, so onDraw() and
        // its cutout check run.
        setBackgroundColor(Color.TRANSPARENT);

        mWindowHeight = ScreenUtil.getFloatingDiameter(mActivity);

        mWindowWidth = (int) (mWindowHeight * (mItemBeans.size() * 0.9 + 0.8));
        LogUtil.d(LOG_TAG, "mWindowHeight : " + mWindowHeight + " , mWindowWidth : " + mWindowWidth);

        // Items are mirrored when the logo sits on the right side
        boolean isLogoOnRight = globalPositionX != 0 && (globalPositionX - mWindowWidth) > 0;

        // Add sub ICON
        LinearLayout.LayoutParams layoutParams;

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        for (int i = 0; i < mItemBeans.size(); i++) {
            int itemSize = (int) (mWindowHeight * 0.7);
            layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);

            // Outer margins put 0.65 of the diameter on the side next to the logo and 0.35 on the
            // far side; gaps between icons are 0.1 on each side. Mirroring swaps the outer values.
            if (mItemBeans.size() == 1) {
                if (isLogoOnRight) {
                    layoutParams.setMargins((int) (mWindowHeight * 0.35), 0, (int) (mWindowHeight * 0.65), 0);
                } else {
                    layoutParams.setMargins((int) (mWindowHeight * 0.65), 0, (int) (mWindowHeight * 0.35), 0);
                }
            } else if (i == 0) {
                if (isLogoOnRight) {
                    layoutParams.setMargins((int) (mWindowHeight * 0.35), 0, (int) (mWindowHeight * 0.1), 0);
                } else {
                    layoutParams.setMargins((int) (mWindowHeight * 0.65), 0, (int) (mWindowHeight * 0.1), 0);
                }
            } else if (i == mItemBeans.size() - 1) {
                if (isLogoOnRight) {
                    layoutParams.setMargins((int) (mWindowHeight * 0.1), 0, (int) (mWindowHeight * 0.65), 0);
                } else {
                    layoutParams.setMargins((int) (mWindowHeight * 0.1), 0, (int) (mWindowHeight * 0.35), 0);
                }
            } else {
                layoutParams.setMargins((int) (mWindowHeight * 0.1), 0, (int) (mWindowHeight * 0.1), 0);
            }

            // When mirrored, beans are read from last to first, so the first bean stays next to
            // the logo on either side.
            final FloatingButtons.ButtonsBean itemBean = mItemBeans.get(isLogoOnRight ? mItemBeans.size() - 1 - i : i);
            final ImageView iconImageView = new ImageView(mActivity);
            GlideUtil.loadDrawableByName(mActivity, getItemIconByType(itemBean.getType(), isLogoOnRight), iconImageView);

            final ImageView redDot;
            // Only a gift button gets a wrapping layout with a red-dot overlay. The dot starts
            // visible only when the stored "needRedDot" flag is true.
            if ("gift".equals(itemBean.getType())) {
                RelativeLayout giftLayout = new RelativeLayout(mActivity);
                redDot = new ImageView(mActivity);
                redDot.setBackgroundResource(R.drawable.m_twpf_float_red_dot);
                RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dp2px(mActivity, 5f),
                        ScreenUtil.dp2px(mActivity, 5f));
                redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                redDotParams.setMargins(0, ScreenUtil.dp2px(mActivity, 2f), ScreenUtil.dp2px(mActivity, 5f), 0);
                redDot.setVisibility(SPUtil.getBoolean(mActivity, "needRedDot") ? View.VISIBLE : View.GONE);
                // updateModuleRedDotStatus() finds the dot later by this tag.
                redDot.setTag("giftRedDot");
                giftLayout.addView(redDot, redDotParams);
                giftLayout.addView(iconImageView);

                iconImageView .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With a null listener a click does nothing and the window stays open.
                        // Otherwise the dot is hidden only in this view before the window is
                        // removed.
                        if (mListener != null) {
                            redDot.setVisibility(GONE);
                            removeView();
                            mListener.onClick(v, itemBean);
                        }
                    }
                });
                layout.addView(giftLayout, layoutParams);
            }else {

                iconImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (mListener != null) {
                            removeView();
                            mListener.onClick(v, itemBean);
                        }
                    }
                });
                layout.addView(iconImageView, layoutParams);
            }

        }

        // Background
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(mWindowHeight * 0.45f);

        // GradientDrawable insets its fill by half the stroke width, so this transparent stroke
        // leaves a clear border of 0.05 of the diameter around the white pill.
        gradientDrawable.setStroke((int) (mWindowHeight * 0.1f), Color.TRANSPARENT);
        layout.setBackgroundDrawable(gradientDrawable);

        // The row is offset by 0.3 of the diameter from the logo's side, so its end slides under
        // the logo.
        LayoutParams params = new LayoutParams(mWindowWidth, mWindowHeight);
        if (isLogoOnRight) {
            params.rightMargin = (int) (mWindowHeight * 0.3);
            // Shifts the window left so the logo keeps its screen position. For example, x = 800,
            // width 350 and diameter 100 give 800 - 350 + 70 = 520. The logo is then right-aligned
            // in a window 383 pixels wide, ending near 903.
            globalPositionX = (int) (globalPositionX - mWindowWidth + mWindowHeight * 0.7);
        } else {
            params.leftMargin = (int) (mWindowHeight * 0.3);
        }

        addView(layout, params);

        // Logo
        ImageView logoImageView = new ImageView(mActivity);
        LayoutParams logoParams = new LayoutParams(mWindowHeight, mWindowHeight);
        if (isLogoOnRight) {
            logoParams.addRule(ALIGN_PARENT_RIGHT);
        } else {
            logoParams.addRule(ALIGN_PARENT_LEFT);
        }
        addView(logoImageView, logoParams);
        GlideUtil.loadDrawableByName(mActivity, "m_twpf_float_logo", logoImageView);

        logoImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The logo click sends a fresh bean whose name and type are "logo" instead of one
                // from mItemBeans.
                if (mListener != null) {
                    removeView();
                    FloatingButtons.ButtonsBean itemBean = new FloatingButtons.ButtonsBean();
                    itemBean.setName("logo");
                    itemBean.setType("logo");
                    mListener.onClick(v, itemBean);
                }
            }
        });

        // Add to window
        mWindowManager.addView(this, getWindowParams(globalPositionX, globalPositionY));
    }

    /**
     * Clears children and detaches right away, then drops the static reference, so a later hide()
     * does not try to remove this window a second time.
     */
    private void removeView() {
        removeAllViews();
        mWindowManager.removeViewImmediate(this);
        mFloatingWindow = null;
    }

    /**
     * Window width adds a third of the diameter to the content width. With LEFT | TOP gravity, x
     * and y are offsets from the top-left corner.
     */
    private WindowManager.LayoutParams getWindowParams(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = x;
        params.y = y;
        params.width = mWindowWidth + mWindowHeight / 3;
        params.height = mWindowHeight;
        params.format = PixelFormat.RGBA_8888;

        params.gravity = Gravity.LEFT | Gravity.TOP;

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;

        // The window is not focusable, so key input stays with the Activity. It is not
        // touch-modal, so touches outside it reach the windows behind. The no-limits flag lets it
        // extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return params;
    }

    /**
     * Maps a button type to the name of its drawable
     *
     * @param type Button type
     * @return img name
     */
    private String getItemIconByType(String type, boolean isRTL) {
        switch (type) {
            case "gift":
                return "m_twpf_float_item_gift";
            case "newsandactivity":
                return "m_twpf_float_item_summary";
            case "video":
                return "m_twpf_float_item_video";
            case "fb":
                return "m_twpf_float_item_fb";
            case "cs":
                return "m_twpf_float_item_cs";
            case "activity":
                return "m_twpf_float_item_activity";
            case "person":
                return "m_twpf_float_item_person";
            case "fhide":
                return isRTL ? "m_twpf_float_item_hide_r" : "m_twpf_float_item_hide_l";
            default:
                return "m_twpf_float_logo";
        }
    }

    /**
     * Moves the window out of the display cutout at the end of onDraw()
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.i(LOG_TAG, "onDraw ! ");
        // Takes the window's on-screen bounds and asks DisplayCutoutHelper for an offset. When
        // that offset has at least two values, the window is moved by it. The check runs on every
        // draw, so the window may be moved again after each redraw.
        if (DisplayCutoutHelper.isCutout()) {
            Rect rect = new Rect();
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            rect.left = location[0];
            rect.right = rect.left + this.getWidth();
            rect.top = location[1];
            rect.bottom = rect.top + this.getHeight();
            LogUtil.i(LOG_TAG, "rect : " + rect);
            int[] displacement = DisplayCutoutHelper.outCutoutRect(mActivity, rect);
            LogUtil.i(LOG_TAG, "displacement == null ? : " + (displacement == null));
            if (displacement != null && displacement.length >= 2) {
                LogUtil.i(LOG_TAG, "displacement , x : " + displacement[0] + " , y : " + displacement[1]);
                // The offset is added to the current screen position, and the result becomes the
                // window's new top-left corner.
                final int x = rect.left + displacement[0];
                final int y = rect.top + displacement[1];
                mWindowManager.updateViewLayout(this, getWindowParams(x, y));
            }
        }
    }

    /**
     * Show or hide red dot of module
     *
     * @param type Module type (gift)
     * @param needShowRedDot Need or not
     */
    public void updateModuleRedDotStatus(String type, boolean needShowRedDot) {
        if ("gift".equals(type)) {
            // Searches from the root view by the tag set on the gift dot. If no gift button was
            // built, nothing is found and the call does nothing.
            View giftRedDot = this.getRootView().findViewWithTag("giftRedDot");
            if (giftRedDot != null) {
                giftRedDot.setVisibility(needShowRedDot ? View.VISIBLE : View.GONE);
            }
        }
    }


    public static FloatingWindow getFloatingWindow() {
        return mFloatingWindow;
    }

    /**
     * Receives the clicked view and the bean it stands for. The window has already been removed
     * when this is called.
     */
    interface FloatingWindowClickListener {
        void onClick(View v, FloatingButtons.ButtonsBean itemBean);
    }
}
