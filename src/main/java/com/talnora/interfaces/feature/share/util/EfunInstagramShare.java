/*
 * Makes an EfunShareEntity of the Instagram share type that carries the caller's callback and the
 * path of a local image, with no link, title or description set.
 */
package com.talnora.interfaces.feature.share.util;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

/**
 * Share entity for Instagram, which takes a local image only.
 */
public class EfunInstagramShare {

    public static EfunShareEntity getInstagramShareEntity(String imagePath, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_INSTAGRAM, callback);
        entity.setImagePath(imagePath);
        return entity;
    }
}
