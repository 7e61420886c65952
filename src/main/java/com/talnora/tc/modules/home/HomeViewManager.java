package com.talnora.tc.modules.home;

import android.content.Context;
import android.text.TextUtils;

import com.talnora.tc.network.been.LoginSwitchEntity;
import com.talnora.tc.util.SPUtil;

/**
 * Which login buttons the home page shows. The login switch stores the comma-separated types;
 * without a stored value the defaults below are used.
 */
public class HomeViewManager {

    private static final String CHARACTER_BUTTONS = "HOME_CHARACTER_BUTTONS";

    private static final String ICON_BUTTONS = "HOME_ICON_BUTTONS";

    private static final String DEFAULT_CHARACTER_BUTTONS = "efun,efun_register,mac";

    private static final String DEFAULT_ICON_BUTTONS = "google,fb,baha";

    /**
     * Only lists the switch carries are stored; an absent one keeps what was stored before.
     */
    public static void handleLoginSwitch(Context context, LoginSwitchEntity entity) {
        if (!TextUtils.isEmpty(entity.getCharacterButtons())) {
            SPUtil.save(context, CHARACTER_BUTTONS, entity.getCharacterButtons());
        }
        if (!TextUtils.isEmpty(entity.getIconButtons())) {
            SPUtil.save(context, ICON_BUTTONS, entity.getIconButtons());
        }
    }

    /**
     * Types of the large buttons, in order.
     */
    public static String[] getCharacterButtons(Context context) {
        return getButtons(context, CHARACTER_BUTTONS, DEFAULT_CHARACTER_BUTTONS);
    }

    /**
     * Types of the icon row, in order.
     */
    public static String[] getIconButtons(Context context) {
        return getButtons(context, ICON_BUTTONS, DEFAULT_ICON_BUTTONS);
    }

    private static String[] getButtons(Context context, String key, String defaultButtons) {
        String buttons = SPUtil.get(context, key);
        if (TextUtils.isEmpty(buttons)) {
            buttons = defaultButtons;
        }
        return buttons.split(",");
    }
}
