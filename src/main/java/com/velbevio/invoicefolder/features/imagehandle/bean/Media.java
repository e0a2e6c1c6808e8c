/*
 * A Parcelable page of the image viewer, passed to ImageFragment. The constructor that takes a
 * Parcel reads path, thumbnail URL, abandoned and showLoading in exactly the order that
 * writeToParcel writes them, so any new field must be added at the same place in both methods. The
 * two booleans travel as single bytes, 1 for true and 0 for false.
 */
package com.velbevio.invoicefolder.features.imagehandle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片浏览的一页：原图地址、缩略图地址、是否作废、加载时是否显示加载框
 */
public class Media implements Parcelable {

    private String path;
    private String imageThumbUrl;
    private boolean abandoned;
    private boolean showLoading;

    public Media() {
    }

    protected Media(Parcel in) {
        path = in.readString();
        imageThumbUrl = in.readString();
        // Any byte other than 0 reads back as true.
        abandoned = in.readByte() != 0;
        showLoading = in.readByte() != 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
    }

    public boolean isAbandoned() {
        return abandoned;
    }

    public void setAbandoned(boolean abandoned) {
        this.abandoned = abandoned;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(imageThumbUrl);
        dest.writeByte((byte) (abandoned ? 1 : 0));
        dest.writeByte((byte) (showLoading ? 1 : 0));
    }
}
