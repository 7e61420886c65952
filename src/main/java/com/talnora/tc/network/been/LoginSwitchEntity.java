package com.talnora.tc.network.been;

/**
 * The "login" section of the switch settings.
 */
public class LoginSwitchEntity {

    /** "false" when the activation code is a fixed one; anything else means random codes. */
    private String userSwitchEnable;
    /** "1" skips the auto-login page and logs in silently. */
    private String autoLoginPopup;
    /** Comma-separated login types for the home page's large buttons, e.g. "efun,efun_register". */
    private String characterButtons;
    /** Comma-separated login types for the home page's icon row, e.g. "google,fb,mac". */
    private String iconButtons;

    public String getUserSwitchEnable() {
        return userSwitchEnable;
    }

    public String getAutoLoginPopup() {
        return autoLoginPopup;
    }

    public String getCharacterButtons() {
        return characterButtons;
    }

    public String getIconButtons() {
        return iconButtons;
    }
}
