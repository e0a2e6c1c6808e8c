// Stand-in for DoraemonKit (com.didichuxing.doraemonkit.DoraemonKit), a developer tool panel that
// is not rebuilt here. What stays is its web door: a URL opened through openWebDoor reaches the
// callback the app set.
package com.didichuxing.doraemonkit;

import android.app.Application;
import android.content.Context;

import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager;

public class DoraemonKit {

    public static void install(Application app) {
        // The tool panel is not shown.
    }

    public static void setWebDoorCallback(WebDoorManager.WebDoorCallback callback) {
        WebDoorManager.getInstance().setWebDoorCallback(callback);
    }

    /** Opens url through the web door, as a developer typing it into the panel would. */
    public static void openWebDoor(Context context, String url) {
        WebDoorManager.getInstance().open(context, url);
    }
}
