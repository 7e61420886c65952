/*
 * Share request made through newBuilder, chained setters and build. After building, only the
 * platform can change, through setSharePlatform. des and imgUrl have no builder setter.
 */
package com.garvobex.seasdk.btcore.common.share;

/**
 * What to share and where: sharePlatform is one of the SharePlatform codes.
 */
public class ShareObject {
    private String sharePlatform;
    private String title;
    private String des;
    private String imgPath;
    private String imgUrl;
    private String shareUrl;

    /**
     * Copies the four builder values once. Later builder changes do not reach an object already
     * built.
     */
    private ShareObject(Builder builder) {
        sharePlatform = builder.sharePlatform;
        title = builder.title;
        imgPath = builder.imgPath;
        shareUrl = builder.shareUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    /**
     * Retargets a built object to another SharePlatform code without rebuilding it.
     */
    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public String getTitle() {
        return title;
    }

    /**
     * No caller sets a description, so this is null.
     */
    public String getDes() {
        return des;
    }

    /**
     * Local image file path.
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * No caller sets an image URL, so this is null.
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public static final class Builder {
        private String sharePlatform;
        private String title;
        private String imgPath;
        private String shareUrl;

        /**
         * Private, so newBuilder is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder sharePlatform(String sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder imgPath(String imgPath) {
            this.imgPath = imgPath;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        /**
         * Does no checks; a platform, title, path or URL never given arrives as null.
         */
        public ShareObject build() {
            return new ShareObject(this);
        }
    }
}
