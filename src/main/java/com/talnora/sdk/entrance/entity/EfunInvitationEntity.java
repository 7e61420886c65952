package com.talnora.sdk.entrance.entity;

import com.talnora.sdk.callback.EfunInviteCallBack;
import com.talnora.sdk.entrance.constant.EfunInvitationType;

/**
 * A request to a social network: authorize the user (getAuthorizeLoginEntity) or fetch a page of
 * the friends who play this game (getFriendsEntity). Icon sizes are in pixels.
 */
public class EfunInvitationEntity {

    private EfunInvitationType type;
    private int iconWidth;
    private int iconHeight;
    private String pageToken;
    private EfunInviteCallBack callBack;

    private EfunInvitationEntity(EfunInvitationType type, int iconWidth, int iconHeight, String pageToken, EfunInviteCallBack callBack) {
        this.type = type;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.pageToken = pageToken;
        this.callBack = callBack;
    }

    public static EfunInvitationEntity getAuthorizeLoginEntity(EfunInvitationType type, int iconWidth, int iconHeight, EfunInviteCallBack callBack) {
        return new EfunInvitationEntity(type, iconWidth, iconHeight, null, callBack);
    }

    /**
     * pageToken is the "TYPE_PAGE_NEXT" or "TYPE_PAGE_PREVIOUS" of an earlier result; empty asks
     * for the first page. Friends' icons are square, iconWidth on each side.
     */
    public static EfunInvitationEntity getFriendsEntity(EfunInvitationType type, int iconWidth, String pageToken, EfunInviteCallBack callBack) {
        return new EfunInvitationEntity(type, iconWidth, iconWidth, pageToken, callBack);
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public String getPageToken() {
        return pageToken;
    }

    public EfunInviteCallBack getCallBack() {
        return callBack;
    }
}
