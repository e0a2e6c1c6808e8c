/*
 * An eagerly created singleton holding library settings. The class only reads these fields. By
 * their initializers the defaults are loading type 0, gif -1 and a null log path.
 */
package com.cydavio.library.config;

/**
 * 库的公共配置：加载框类型、加载 gif、日志路径
 */
public class PublicConfig {

    /**
     * The instance is created when the class loads, so getInstance always returns this one object.
     */
    private static final PublicConfig INSTANCE = new PublicConfig();

    /**
     * 0 为默认提示框，PublicConst.CUSTOM_LOADING 为自定义加载框
     */
    private int loadingType;
    /**
     * 自定义加载 gif 资源，-1 表示没有
     */
    private int loadingGif = -1;
    /**
     * 日志文件夹，空时由 LogUtil 使用外部缓存目录
     */
    private String logFilePath;

    private PublicConfig() {
    }

    public static PublicConfig getInstance() {
        return INSTANCE;
    }

    public int getLoadingType() {
        return loadingType;
    }

    public int getLoadingGif() {
        return loadingGif;
    }

    public String getLogFilePath() {
        return logFilePath;
    }
}
