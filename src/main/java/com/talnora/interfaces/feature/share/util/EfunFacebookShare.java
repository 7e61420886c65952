/*
 * Builds EfunShareEntity objects of the Facebook share type, each carrying the caller's callback.
 * One factory sets only the bitmaps. The other sets the link, the preview image URL, the title and
 * the description and nothing else.
 */
package com.talnora.interfaces.feature.share.util;

import android.graphics.Bitmap;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;
import com.talnora.sdk.entrance.entity.EfunShareEntity;

/**
 * Share entities for Facebook: a post of local pictures, or of a link with its preview.
 */
public class EfunFacebookShare {

    public static EfunShareEntity getFBLocalPicShareEntity(Bitmap[] bitmaps, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_FACEBOOK, callback);
        entity.setBitmaps(bitmaps);
        return entity;
    }

    public static EfunShareEntity getFBOnlineShareEntity(String url, String imageUrl, String title, String description, EfunShareCallback callback) {
        EfunShareEntity entity = new EfunShareEntity(EfunShareType.EFUN_SHARE_FACEBOOK, callback);
        entity.setUrl(url);
        entity.setImageUrl(imageUrl);
        entity.setTitle(title);
        entity.setDescription(description);
        return entity;
    }
}
