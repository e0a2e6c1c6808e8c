/*
 * Parcelable state of one image in an upload list, covering paths, server ids, upload progress and
 * recognition flags. It can cross screens through Intents. Its equals and hashCode key on
 * fileName, so list lookups find the entry for a given upload.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张发票影像：本地路径、上传后的地址与 id、上传进度及识别结果
 */
public class ImageEven implements Parcelable {
    public String imagePath;
    public String imageThumbUrl;
    public String imageName;
    public String fileName;
    public String id;
    public String billId;
    public String callBack;
    /**
     * Percent uploaded, 0-100 like ProgressEven.progress, whose fileId pairs with fileName.
     */
    public int progress;
    public int uploadType;
    public boolean isNeedId;
    public boolean isJs;
    public boolean isSelect;
    public int hasError;
    public int hasWarn;
    public int isAbandoned;
    public int recognitionError;
    public String remark;

    public ImageEven() {
    }

    /**
     * Booleans come back from single bytes, and any nonzero byte reads as true. Every read must
     * stay in writeToParcel's order, 17 fields in all.
     */
    protected ImageEven(Parcel in) {
        imagePath = in.readString();
        imageThumbUrl = in.readString();
        imageName = in.readString();
        fileName = in.readString();
        id = in.readString();
        billId = in.readString();
        callBack = in.readString();
        progress = in.readInt();
        uploadType = in.readInt();
        isNeedId = in.readByte() != 0;
        isJs = in.readByte() != 0;
        isSelect = in.readByte() != 0;
        hasError = in.readInt();
        hasWarn = in.readInt();
        isAbandoned = in.readInt();
        recognitionError = in.readInt();
        remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeString(imageThumbUrl);
        dest.writeString(imageName);
        dest.writeString(fileName);
        dest.writeString(id);
        dest.writeString(billId);
        dest.writeString(callBack);
        dest.writeInt(progress);
        dest.writeInt(uploadType);
        // Each flag is stored as a byte, 1 for true and 0 for false, matching the readByte() != 0
        // reads.
        dest.writeByte((byte) (isNeedId ? 1 : 0));
        dest.writeByte((byte) (isJs ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(hasError);
        dest.writeInt(hasWarn);
        dest.writeInt(isAbandoned);
        dest.writeInt(recognitionError);
        dest.writeString(remark);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEven> CREATOR = new Creator<ImageEven>() {
        @Override
        public ImageEven createFromParcel(Parcel in) {
            return new ImageEven(in);
        }

        @Override
        public ImageEven[] newArray(int size) {
            return new ImageEven[size];
        }
    };

    /**
     * 同一次上传的图片（fileName 相同）视为同一张，后到的事件替换列表中的旧项；
     * 没有 fileName 的项（如添加按钮）不与任何项相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageEven) || fileName == null) {
            return false;
        }
        return fileName.equals(((ImageEven) o).fileName);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: equal fileNames give equal hashes, and without a fileName the identity
        // hash keeps each such item distinct. Changing fileName while the object is in a HashSet
        // or is a HashMap key makes it unfindable there.
        return fileName == null ? System.identityHashCode(this) : fileName.hashCode();
    }
}
