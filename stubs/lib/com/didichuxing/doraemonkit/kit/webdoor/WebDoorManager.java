// Stand-in for DoraemonKit (com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager): keeps the app's
// callback for URLs opened through the web door.
package com.didichuxing.doraemonkit.kit.webdoor;

import android.content.Context;

public class WebDoorManager {

    private static final WebDoorManager INSTANCE = new WebDoorManager();

    private WebDoorCallback webDoorCallback;

    public static WebDoorManager getInstance() {
        return INSTANCE;
    }

    public void setWebDoorCallback(WebDoorCallback callback) {
        webDoorCallback = callback;
    }

    /** false when the app set no callback. */
    public boolean open(Context context, String url) {
        WebDoorCallback callback = webDoorCallback;
        if (callback == null) {
            return false;
        }
        callback.overrideUrlLoading(context, url);
        return true;
    }

    public interface WebDoorCallback {
        void overrideUrlLoading(Context context, String url);
    }
}
