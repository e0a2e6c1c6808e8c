package com.cydavio.library.config;

/**
 * 公共常量
 */
public class PublicConst {
    /**
     * 加载框类型：自定义（common_loading_view）
     */
    public static final int CUSTOM_LOADING = 1;
}
