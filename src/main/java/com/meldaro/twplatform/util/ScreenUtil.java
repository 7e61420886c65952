package com.meldaro.twplatform.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.meldaro.twplatform.R;

public class ScreenUtil {

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * Width in pixels of the display area, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Height in pixels of the display area, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * Height in pixels of the system status bar, 0 when the system names none.
     */
    public static int getStatusHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Size in pixels of the fully shown floating button (m_twpf_float_diameter).
     */
    public static int getFloatingDiameter(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.m_twpf_float_diameter);
    }
}
