package com.talnora.tc.network.been;

/**
 * Tips shown after login ("e1000" when there is something to show).
 */
public class VipMessageEntity {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /** true shows the image, false the text tips. */
        private boolean imgFlag;
        /** Image URL. */
        private String image;
        /** Text of the tips. */
        private String tips;
        /** Page opened from the dialog, with the user's uid, sign and timestamp appended. */
        private String url;

        public boolean isImgFlag() {
            return imgFlag;
        }

        public String getImage() {
            return image;
        }

        public String getTips() {
            return tips;
        }

        public String getUrl() {
            return url;
        }
    }
}
