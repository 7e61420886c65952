package com.garvobex.onesdk.manager.efun;

import java.util.Map;

public interface FetchFriendsListener {
    /**
     * @param friends nextPage, previousPage and the friends list
     */
    void onSuccess(Map friends);

    void onFail(String msg);

    void onCancel(String msg);
}
