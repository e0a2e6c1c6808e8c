// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). There is no positioning
// device here: start() hands the registered listeners the fix set with setDeviceLocation (by a test
// or the start), or nothing when none is set.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static volatile BDLocation deviceLocation;

    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        // No device to open: the context is not needed.
    }

    /** Where the device is; null: no fix can be had. */
    public static void setDeviceLocation(BDLocation location) {
        deviceLocation = location;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        BDLocation fix = deviceLocation;
        if (fix == null) {
            return;
        }
        BDLocation location = new BDLocation();
        if (option.isNeedAddress()) {
            location.setCity(fix.getCity());
        }
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    /** Each start() gives one fix at once, so nothing keeps running to stop. */
    public void stop() {
    }
}
