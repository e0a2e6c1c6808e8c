// Stand-in for the Getui push SDK (com.igexin.sdk.message.SetTagCmdMessage): a set-tag result.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {

    public static final int ACTION = 10009;

    private final String sn;
    private final String code;

    public SetTagCmdMessage(String appid, String clientId, String sn, String code) {
        super(ACTION, appid, clientId);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    /** "0" on success, else an error number. */
    public String getCode() {
        return code;
    }
}
