/*
 * A Button that draws its own rounded background in code: a state list uses a darker orange while
 * pressed and the normal orange otherwise, with white text that is not capitalised. Overriding
 * setClickable dims the button to half opacity whenever it is made unclickable.
 */
package com.talnora.tc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.talnora.tc.R;

/**
 * The pages' orange confirm button; it is dimmed while it is not clickable.
 */
public class ConfirmButton extends Button {

    /**
     * This is the only constructor, the one a layout inflater calls.
     */
    public ConfirmButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float radius = getResources().getDimension(R.dimen.e_twui4_radius_m);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.parseColor("#fe9307"));
        normal.setCornerRadius(radius);
        GradientDrawable press = new GradientDrawable();
        press.setColor(Color.parseColor("#ee7000"));
        press.setCornerRadius(radius);
        StateListDrawable background = new StateListDrawable();
        // The pressed state must come before the empty state set, which matches every state; in
        // the other order the pressed colour would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, press);
        background.addState(new int[]{}, normal);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Only setClickable changes the alpha; setEnabled leaves it as it is.
        setAlpha(clickable ? 1f : 0.5f);
    }
}
