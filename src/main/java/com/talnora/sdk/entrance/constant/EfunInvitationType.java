package com.talnora.sdk.entrance.constant;

/**
 * The social network behind authorizeLogin and fetchPlayingFriends.
 */
public enum EfunInvitationType {
    EFUN_INVITE_FACEBOOK
}
