package com.velbevio.login.common;

import java.util.List;

/**
 * One entry of the start config. For APP_START_TYPE_KEY, typeValue "1" turns the environment
 * list (configMap) on.
 */
public class ChangeBean {
    public String typeKey;
    public String typeValue;
    public List<ConfigMapBean> configMap;

    public static class ConfigMapBean {
        public String name;
        public String url;
    }
}
