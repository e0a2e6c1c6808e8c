package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 图片列表删除了一张图片
 */
public class ImageDelEven {
}
