/*
 * Parcelable pair of an uploaded image's id and thumbnail URL, written and read in the same order
 * so the two never swap.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 票据夹中已上传的凭证图片
 */
public class TicketBillImageBean implements Parcelable {
    public String id;
    public String imgThumbUrl;

    public TicketBillImageBean() {
    }

    /**
     * Reads id then imgThumbUrl, matching writeToParcel. A null written for either is restored as
     * null.
     */
    protected TicketBillImageBean(Parcel in) {
        id = in.readString();
        imgThumbUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(imgThumbUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Platform hook for rebuilding instances from a Parcel.
     */
    public static final Creator<TicketBillImageBean> CREATOR = new Creator<TicketBillImageBean>() {
        @Override
        public TicketBillImageBean createFromParcel(Parcel in) {
            return new TicketBillImageBean(in);
        }

        @Override
        public TicketBillImageBean[] newArray(int size) {
            return new TicketBillImageBean[size];
        }
    };
}
