/*
 * A holder for the server's version fields. Nested public fields only, with no behaviour.
 */
package com.cydavio.library.utils;

/**
 * 版本更新信息
 */
public class UpdateManager {

    /**
     * 服务器返回的版本信息
     */
    public static class Version {
        public int lastVersion;
        public String lastVersionName;
        public int minVersion;
        public String updateUrl;
        public String updateContext;
    }
}
