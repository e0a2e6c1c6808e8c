package com.velbevio.weinicaishuicommonbusiness.common.bean;

import java.util.List;

/**
 * Answer of the user check before login. code 108: the user has no bound phone yet.
 */
public class CheckUserInfoBean {
    public int code;
    public List<SiteBean> sites;
    public String bigCorpUrl;
}
