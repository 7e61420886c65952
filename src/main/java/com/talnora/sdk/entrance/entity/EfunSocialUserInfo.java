/*
 * Represents one social network user and implements Parcelable so it can travel inside an Android
 * Bundle. writeToParcel writes the four strings and then the two ints, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order. The two sequences must stay aligned,
 * or values land in the wrong fields.
 */
package com.talnora.sdk.entrance.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A social network user as authorizeLogin and fetchPlayingFriends hand it over in their Bundle.
 */
public class EfunSocialUserInfo implements Parcelable {

    private String thirdId;
    private String displayUserName;
    private String gender;
    private String iconUrl;
    private int iconWidth;
    private int iconHeight;

    public EfunSocialUserInfo(String thirdId, String displayUserName, String gender, String iconUrl, int iconWidth, int iconHeight) {
        this.thirdId = thirdId;
        this.displayUserName = displayUserName;
        this.gender = gender;
        this.iconUrl = iconUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    protected EfunSocialUserInfo(Parcel in) {
        thirdId = in.readString();
        displayUserName = in.readString();
        gender = in.readString();
        iconUrl = in.readString();
        iconWidth = in.readInt();
        iconHeight = in.readInt();
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling. It must stay public static
     * final, or a Bundle cannot rebuild the object.
     */
    public static final Creator<EfunSocialUserInfo> CREATOR = new Creator<EfunSocialUserInfo>() {
        @Override
        public EfunSocialUserInfo createFromParcel(Parcel in) {
            return new EfunSocialUserInfo(in);
        }

        @Override
        public EfunSocialUserInfo[] newArray(int size) {
            return new EfunSocialUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. A new field must be written at the same position where
        // the Parcel constructor reads it.
        dest.writeString(thirdId);
        dest.writeString(displayUserName);
        dest.writeString(gender);
        dest.writeString(iconUrl);
        dest.writeInt(iconWidth);
        dest.writeInt(iconHeight);
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getDisplayUserName() {
        return displayUserName;
    }

    public String getGender() {
        return gender;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    @Override
    public String toString() {
        return "EfunSocialUserInfo{thirdId=" + thirdId + ", displayUserName=" + displayUserName + ", gender=" + gender
                + ", iconUrl=" + iconUrl + ", iconWidth=" + iconWidth + ", iconHeight=" + iconHeight + "}";
    }
}
