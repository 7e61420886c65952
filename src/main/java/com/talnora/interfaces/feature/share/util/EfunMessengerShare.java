package com.talnora.interfaces.feature.share.util;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

/**
 * Share entity for Messenger: the title and link, with a local image when there is one.
 */
public class EfunMessengerShare {

    public static EfunShareEntity getMessengerShareEntity(String url, String title, String imagePath, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_MESSENGER, callback);
        entity.setUrl(url);
        entity.setTitle(title);
        entity.setImagePath(imagePath);
        return entity;
    }
}
