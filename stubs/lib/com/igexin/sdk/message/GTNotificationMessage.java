// Stand-in for the Getui push SDK (com.igexin.sdk.message.GTNotificationMessage): a notification.
// PushManager delivers none, as the push server is not rebuilt.
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTNotificationMessage implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
