package com.velbevio.weinicaishuicommonbusiness.common.callback;

import java.io.Serializable;

/**
 * The envelope of every JSON answer: success and code say how the request went, msg why it
 * failed, info carries the data.
 */
public class LzyResponse<T> implements Serializable {

    public boolean success;
    public int code;
    public String msg;
    public T info;
}
