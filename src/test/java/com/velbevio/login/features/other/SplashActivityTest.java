/*
 * Starts the app through SplashActivity and checks which screen it opens next: login on a first
 * launch, WebViewActivity when a token is stored. A first launch must also save the test server's
 * address as baseUrl and leave OkGo without a logging interceptor. A URL opened through
 * DoraemonKit's web door must start NextWVActivity with that URL as its extra.
 */
package com.velbevio.login.features.other;

import android.Manifest;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.didichuxing.doraemonkit.DoraemonKit;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.velbevio.guotou.features.webview.NextWVActivity;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.features.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.RoboTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts (web door included), the splash keeps the server's baseUrl, then opens login or, with a token, /app/main. */
public class SplashActivityTest extends RoboTest {

    /**
     * Grants the storage permissions before building the splash, then polls until the splash
     * starts another screen and returns that intent.
     */
    private Intent startSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A one-slot array is used because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstLaunchOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
        assertEquals(server.url(), SPUtils.getInstance().getString("baseUrl"));
        // not a debuggable build: no request or answer is written to the log
        assertTrue(OkGo.getInstance().getOkHttpClient().interceptors().stream().noneMatch(i -> i instanceof HttpLoggingInterceptor));
    }

    @Test
    public void storedTokenOpensMain() throws Exception {
        // Signing in first leaves a stored token, which sends the splash to the main page instead
        // of login.
        loginAs("alice", "pw1234");
        assertEquals(WebViewActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void urlOpenedThroughTheWebDoorOpensTheSubPage() {
        DoraemonKit.openWebDoor(app, server.url() + "h5/door.htm");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NextWVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "h5/door.htm", next.getStringExtra("extra:url"));
    }
}
