// Stand-in for the Getui push SDK (com.igexin.sdk.message.GTCmdMessage): the result of a command.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {

    private final int action;
    private final String appid;
    private final String clientId;

    public GTCmdMessage(int action, String appid, String clientId) {
        this.action = action;
        this.appid = appid;
        this.clientId = clientId;
    }

    /** 10009: set tag result (SetTagCmdMessage), 10006: feedback result (FeedbackCmdMessage). */
    public int getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }
}
