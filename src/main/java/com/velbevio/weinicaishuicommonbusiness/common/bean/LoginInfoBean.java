package com.velbevio.weinicaishuicommonbusiness.common.bean;

import java.util.List;

/**
 * Answer of the login: the session token, the user's sites and the entry URLs of this session.
 */
public class LoginInfoBean {
    public String appToken;
    public List<SiteBean> sites;
    public String misBusiCenterUrl;
    public String velbevioFinUrl;
    public String misDomainApp;
    public List<String> appScanHeaders;
    public User user;
}
