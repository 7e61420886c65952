package com.talnora.tc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talnora.tc.modules.home.HomeOnClickListener;
import com.talnora.tc.util.ResourceUtil;

/**
 * Round icon of one login type on the home page, with the type's short name on it; it shrinks a
 * little while pressed and passes its type to the HomeOnClickListener.
 */
public class ZoomButton extends TextView {

    private static final float PRESSED_SCALE = 0.9f;

    private HomeOnClickListener listener;
    private String type;

    public ZoomButton(Context context, String type) {
        super(context);
        this.type = type;
        setBackgroundResource(CharacterButton.getIconId(type));
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setText(ResourceUtil.getString(context, "e_twui4_home_" + ("efun_register".equals(type) ? "register" : type)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, ZoomButton.this.type);
                }
            }
        });
    }

    public void setHomeOnClickListener(HomeOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setScaleX(pressed ? PRESSED_SCALE : 1f);
        setScaleY(pressed ? PRESSED_SCALE : 1f);
    }
}
