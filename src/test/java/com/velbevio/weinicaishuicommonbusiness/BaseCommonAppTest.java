/*
 * Checks the logout a page asks for through the bridge. With a signed-in session and a main page
 * URL stored, WebViewActivity is opened. After the page sends MS_AppLogout, the app must answer
 * the page, empty the token, clear the token and user in DaoPrefs, finish the shell and start
 * LoginActivity with a cleared task.
 */
package com.velbevio.weinicaishuicommonbusiness;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.velbevio.guotou.R;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.features.login.LoginActivity;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page's MS_AppLogout clears the session, answers the page and opens the login screen. */
public class BaseCommonAppTest extends RoboTest {

    @Test
    public void pageLogoutClearsTheSessionAndOpensLogin() throws Exception {
        String token = loginAs("alice", "pw1234");
        DaoPrefs.getInstance().setCurrentTokenInfo(token);
        DaoPrefs.getInstance().setUserInfo("{\"name\":\"alice\"}");
        SPUtils.getInstance().put("hegeMain", server.url() + "h5/main.htm?token=" + token);
        WebViewActivity shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        BridgeWebView web = shell.findViewById(R.id.webview);
        // The shell has finished its start-up once bill_pack_index_url is stored; clearing the
        // started screens after that leaves the login intent as the next one.
        waitFor(() -> !SPUtils.getInstance().getString("bill_pack_index_url").isEmpty());
        shadowOf(app).clearNextStartedActivities();

        pageSends(web, "MS_AppLogout", "{}");
        // Runs the main thread's posted work so that the answer and the logout have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The app's answer is the last message the page got.
        String answer = pageGot(web).get(pageGot(web).size() - 1);
        assertTrue(answer, answer.contains("cb_MS_AppLogout") && answer.contains("success"));
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertNull(DaoPrefs.getInstance().getCurrentTokenInfo());
        assertNull(DaoPrefs.getInstance().getUser());
        assertTrue(shell.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
