package com.talnora.interfaces.feature.share.util;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

/**
 * Share entity for LINE: a local image when there is one, else the description and the link.
 */
public class EfunLineShare {

    public static EfunShareEntity getLineShareEntity(String url, String description, String imagePath, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_LINE, callback);
        entity.setUrl(url);
        entity.setDescription(description);
        entity.setImagePath(imagePath);
        return entity;
    }
}
