package com.talnora.sdk.callback;

import android.os.Bundle;

/**
 * Result of authorizeLogin and fetchPlayingFriends. The bundle holds "TYPE_STATE"
 * ("STATE_SUCCESS", "STATE_FAILED" or "STATE_CANCEL") and, on success, "TYPE_AUTHORIZE_INFO" or
 * "TYPE_FRIEND_LIST" with "TYPE_PAGE_NEXT" and "TYPE_PAGE_PREVIOUS".
 */
public interface EfunInviteCallBack {

    void onResult(Bundle bundle);
}
