package com.meldaro.twplatform.floating;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.meldaro.twplatform.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the display cutouts (notches) that reach into the activity's visible frame, in screen
 * coordinates, and tells how far a rect must move to get out of them.
 */
public class DisplayCutoutHelper {

    private static final String LOG_TAG = "DisplayCutout";
    private static final List<Rect> sCutoutRects = new ArrayList<>();

    /**
     * Reads the cutouts from the activity's decor view. Only cutouts that overlap the visible
     * frame count; the others are outside the area the floating views move in.
     *
     * @return whether any cutout counts
     */
    public static boolean init(Activity activity, Rect visibleFrame) {
        sCutoutRects.clear();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        // Bounding rects are relative to the decor view; move them to screen coordinates.
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        for (Rect rect : cutout.getBoundingRects()) {
            Rect screenRect = new Rect(rect);
            screenRect.offset(location[0], location[1]);
            if (Rect.intersects(screenRect, visibleFrame)) {
                sCutoutRects.add(screenRect);
            }
        }
        LogUtil.i(LOG_TAG, "cutouts:" + sCutoutRects);
        return isCutout();
    }

    public static boolean isCutout() {
        return !sCutoutRects.isEmpty();
    }

    /**
     * The smallest move that takes the rect out of the first cutout it overlaps, sideways or up
     * and down.
     *
     * @return {x offset, y offset}, or null when the rect overlaps no cutout
     */
    public static int[] outCutoutRect(Activity activity, Rect rect) {
        for (Rect cutout : sCutoutRects) {
            if (!Rect.intersects(cutout, rect)) {
                continue;
            }
            int toRight = cutout.right - rect.left;
            int toLeft = rect.right - cutout.left;
            int toBottom = cutout.bottom - rect.top;
            int toTop = rect.bottom - cutout.top;
            int min = Math.min(Math.min(toRight, toLeft), Math.min(toBottom, toTop));
            if (min == toRight) {
                return new int[]{toRight, 0};
            } else if (min == toLeft) {
                return new int[]{-toLeft, 0};
            } else if (min == toBottom) {
                return new int[]{0, toBottom};
            } else {
                return new int[]{0, -toTop};
            }
        }
        return null;
    }
}
