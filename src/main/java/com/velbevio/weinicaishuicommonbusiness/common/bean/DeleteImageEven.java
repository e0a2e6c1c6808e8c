/*
 * Single-field event; the constructor stores the path exactly as given, null included.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * 删除本地路径为 imgPath 的图片
 */
public class DeleteImageEven {
    public String imgPath;

    public DeleteImageEven(String imgPath) {
        this.imgPath = imgPath;
    }
}
