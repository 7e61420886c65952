package com.meldaro.twplatform.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtil {

    /**
     * Loads the drawable of the given resource name into the view. The drawable is also the
     * placeholder, so drawables that are not bitmaps (shapes, selectors) show as well.
     */
    public static void loadDrawableByName(Context context, String name, ImageView imageView) {
        int drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (drawableId == 0) {
            LogUtil.d("GlideUtil", "no drawable named " + name);
            return;
        }
        Glide.with(context).load(drawableId).placeholder(drawableId).into(imageView);
    }
}
