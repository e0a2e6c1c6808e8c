package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * The newest version the server offers; minVersion is the lowest version code still allowed.
 */
public class Version {
    public int lastVersion;
    public int minVersion;
    public String updateUrl;
    public String updateContext;
}
