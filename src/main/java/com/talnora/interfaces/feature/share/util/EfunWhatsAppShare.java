package com.talnora.interfaces.feature.share.util;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

/**
 * Share entity for WhatsApp: the description and link, with a local image when there is one.
 */
public class EfunWhatsAppShare {

    public static EfunShareEntity getWhatsAppShareEntity(String url, String description, String imagePath, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_WHATSAPP, callback);
        entity.setUrl(url);
        entity.setDescription(description);
        entity.setImagePath(imagePath);
        return entity;
    }
}
