// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {

    private boolean needAddress;

    /** Without it a fix carries no city. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
