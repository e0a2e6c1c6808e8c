/*
 * Holds only public String fields with no constructor logic or validation. Every field starts as
 * null and stays null until something assigns it, so callers must expect null for any URL that was
 * not supplied.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * The URLs of the home screen, as the server hands them out.
 */
public class HomeInfoBean {
    public String myReimbListUrl;
    public String joinPackUrl;
    public String createReimbUrl;
    public String billExceptionsUrl;
    public String updateBillDelStatusUrl;
    public String myReimbBillResultUrl;
    public String updateReimbStatusUrl;
    public String userCenterUrl;
    public String getOssConfigUrl;
    public String selectBillUrl;
    public String pushReimbToOutSystemUrl;
    public String submitReimbUrl;
    public String myNewReimbDetailUrl;
    public String myOldReimbDetailUrl;
    public String isUploadImageUrl;
    public String auditResultPageUrl;
    public String queryNewReimbListUrl;
    public String billPackIndexUrl;
    public String querySelectBillNumUrl;
    public String updateAttachmentRemarkUrl;
}
