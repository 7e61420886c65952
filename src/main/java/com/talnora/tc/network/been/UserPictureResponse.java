package com.talnora.tc.network.been;

/**
 * The user's icon URL from the user expand message; empty when the user has none.
 */
public class UserPictureResponse extends BaseResponse {

    private String icon;

    public String getIcon() {
        return icon;
    }
}
