package com.talnora.sdk.entrance.entity;

import android.graphics.Bitmap;

import com.talnora.sdk.callback.EfunShareCallback;
import com.talnora.sdk.entrance.constant.EfunShareType;

/**
 * What efunShare sends and to which app. Made by the share utils of
 * com.talnora.interfaces.feature.share.util; each fills the fields its app takes.
 */
public class EfunShareEntity {

    private EfunShareType shareType;
    private String url;
    private String imageUrl;
    private String title;
    private String description;
    private String imagePath;
    private Bitmap[] bitmaps;
    private EfunShareCallback callback;

    public EfunShareEntity(EfunShareType shareType, EfunShareCallback callback) {
        this.shareType = shareType;
        this.callback = callback;
    }

    public EfunShareType getShareType() {
        return shareType;
    }

    public EfunShareCallback getCallback() {
        return callback;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A local image file.
     */
    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Images already decoded; entries may be null when a file could not be read.
     */
    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }
}
