/*
 * Parcelable description of one site the user can log into. It carries the site's ids, domain and
 * login-screen image URLs as nine strings so it can be passed between screens.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A site (tenant) the user belongs to; unionId selects it at login.
 */
public class SiteBean implements Parcelable {
    public String id;
    public String name;
    public String unionId;
    public String domainName;
    public String loginBgFileId;
    public String appType;
    public String loginBgFileUrl;
    public String loginLogoFileUrl;
    public String appLoginImgUrl;

    public SiteBean() {
    }

    /**
     * Field order here must mirror writeToParcel one for one. A null string written there comes
     * back as null here.
     */
    protected SiteBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        unionId = in.readString();
        domainName = in.readString();
        loginBgFileId = in.readString();
        appType = in.readString();
        loginBgFileUrl = in.readString();
        loginLogoFileUrl = in.readString();
        appLoginImgUrl = in.readString();
    }

    /**
     * Writes all nine fields in declaration order. flags is unused because every field is a plain
     * string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(unionId);
        dest.writeString(domainName);
        dest.writeString(loginBgFileId);
        dest.writeString(appType);
        dest.writeString(loginBgFileUrl);
        dest.writeString(loginLogoFileUrl);
        dest.writeString(appLoginImgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks this up reflectively under the exact name CREATOR, so it must stay public
     * and static.
     */
    public static final Creator<SiteBean> CREATOR = new Creator<SiteBean>() {
        public SiteBean createFromParcel(Parcel source) {
            return new SiteBean(source);
        }

        public SiteBean[] newArray(int size) {
            return new SiteBean[size];
        }
    };
}
