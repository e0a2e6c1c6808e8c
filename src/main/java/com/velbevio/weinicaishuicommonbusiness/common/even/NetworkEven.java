/*
 * Immutable event: availability is fixed in the constructor and only read through its getter
 * afterwards.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 网络状态变化
 */
public class NetworkEven {
    private boolean isNetworkAvaiable;

    public NetworkEven(boolean isNetworkAvaiable) {
        this.isNetworkAvaiable = isNetworkAvaiable;
    }

    public boolean isNetworkAvaiable() {
        return isNetworkAvaiable;
    }
}
