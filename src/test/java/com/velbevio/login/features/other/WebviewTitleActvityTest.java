/*
 * Opens the user centre page in WebviewTitleActvity for a signed-in user and checks the URL it
 * loads and its mixed content mode. It then plays the page's settings and logout calls through the
 * bridge.
 */
package com.velbevio.login.features.other;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.login.R;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.login.features.login.LoginTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The user centre page loads with token and site, opens the settings, and logs out. */
public class WebviewTitleActvityTest extends LoginTestBase {

    @Test
    public void userCentreLoadsOpensSettingsAndLogsOut() throws Exception {
        String token = signIn("alice", "pw1234");
        String page = server.url() + "h5/userCenter.htm";
        SPUtils.getInstance().put("user_center_url", page);
        BridgeWebView web = Robolectric.buildActivity(WebviewTitleActvity.class).setup().get().findViewById(R.id.js_webview);
        // The loaded URL is the page stored under user_center_url, then "?token=" with the sign-in
        // token and "&siteId=" with siteID from the LOOK preferences.
        assertEquals(page + "?token=" + token + "&siteId=" + SPUtils.getInstance("LOOK").getString("siteID"),
                shadowOf(web).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        pageSends(web, "MS_UserSetting", "{\"success\":\"1\"}");
        started(SettingActivity.class);

        // Logout must empty the stored token and start login, and the page must have been sent at
        // least one message back.
        pageSends(web, "MS_AppLogout", "{}");
        started(LoginActivity.class);
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertFalse(pageGot(web).isEmpty());
    }
}
