/*
 * Parcelable carrier for one reimbursement form's seven string fields, so it can travel in Intents
 * or Bundles between screens.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报销单
 */
public class Reimbursement implements Parcelable {
    public String id;
    public String url;
    public String titleName;
    public String reimbStatus;
    public String reimbInfo;
    public String dataSource;
    public String applyReimbNo;

    public Reimbursement() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later field shifts.
     */
    protected Reimbursement(Parcel in) {
        id = in.readString();
        url = in.readString();
        titleName = in.readString();
        reimbStatus = in.readString();
        reimbInfo = in.readString();
        dataSource = in.readString();
        applyReimbNo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(titleName);
        dest.writeString(reimbStatus);
        dest.writeString(reimbInfo);
        dest.writeString(dataSource);
        dest.writeString(applyReimbNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the public static field Android looks up by name to rebuild instances. newArray
     * only allocates the array, and the framework fills it later.
     */
    public static final Creator<Reimbursement> CREATOR = new Creator<Reimbursement>() {
        @Override
        public Reimbursement createFromParcel(Parcel in) {
            return new Reimbursement(in);
        }

        @Override
        public Reimbursement[] newArray(int size) {
            return new Reimbursement[size];
        }
    };
}
