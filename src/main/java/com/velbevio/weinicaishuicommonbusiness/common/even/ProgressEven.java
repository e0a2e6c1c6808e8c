/*
 * The constructor stores all three values unchanged. Nothing clamps progress, so the poster must
 * keep it in range.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 图片上传进度，fileId 对应 ImageEven.fileName，progress 为 0-100
 */
public class ProgressEven {
    public String fileId;
    public String fileUrl;
    public int progress;

    public ProgressEven(String fileId, String fileUrl, int progress) {
        this.fileId = fileId;
        this.fileUrl = fileUrl;
        this.progress = progress;
    }
}
