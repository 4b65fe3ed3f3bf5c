/*
 * Holds an ad's image address and target address, and carries them across a Parcel by writing and
 * reading the two strings in the same order.
 */
package com.brilazo.ad.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An ad as the ad server describes it: the picture to show and the address it leads to.
 */
public class AdInfo implements Parcelable {
    /**
     * Parcel factory that Android looks up by this field name; it rebuilds through the protected
     * constructor.
     */
    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    private String imgUrl;
    private String url;

    public AdInfo() {
    }

    /**
     * Reads in the order that writeToParcel writes, imgUrl then url; subclasses call it first.
     */
    protected AdInfo(Parcel in) {
        imgUrl = in.readString();
        url = in.readString();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(url);
    }
}
