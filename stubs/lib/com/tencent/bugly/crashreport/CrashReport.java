// Stand-in for Bugly's CrashReport (com.tencent.bugly): a crash-report service. The served SDK sends its
// reports to its maker's servers, which no run here may reach; the app's own CrashHandler writes crash logs.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reports stay on this device (app id " + appId + ")");
    }
}
