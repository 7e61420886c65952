package com.talnora.tc.modules.manage;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.talnora.tc.R;
import com.talnora.tc.util.ResourceUtil;

/**
 * Button of the management dialog. The type ("type_bind", "type_change", "type_official_website",
 * "type_facebook", "type_baha", "type_logout") picks the label; ManageDialog sets the click.
 */
public class ManageButton extends TextView {

    public ManageButton(Context context, String type) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(0xFF4C4C4C);
        setBackgroundResource(R.drawable.e_twui4_manage_button_bg);
        setText(ResourceUtil.getString(context, getTextName(type)));
    }

    /**
     * Names of the label strings; unknown types get the official website label.
     */
    private static String getTextName(String type) {
        switch (type) {
            case "type_bind":
                return "e_twui4_manage_bind";
            case "type_change":
                return "e_twui4_change_password";
            case "type_facebook":
                return "e_twui4_manage_facebook";
            case "type_baha":
                return "e_twui4_manage_baha";
            case "type_logout":
                return "e_twui4_manage_logout";
            default:
                return "e_twui4_manage_official_website";
        }
    }
}
