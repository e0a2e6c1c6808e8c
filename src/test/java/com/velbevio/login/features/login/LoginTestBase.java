package com.velbevio.login.features.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.velbevio.guotou.features.webview.WebViewActivity;
import com.velbevio.login.R;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import testsupport.RoboTest;

import static org.robolectric.Shadows.shadowOf;

/** Screens of the login module: typing, taps, dialogs, started screens, and a session made through the login screen. */
public abstract class LoginTestBase extends RoboTest {

    /** DaoPrefs keeps the preferences of the App it was first made for; each test has a new App. */
    @Before
    public void forgetDaoPrefs() throws Exception {
        Field f = DaoPrefs.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The login button takes one tap a second. */
    protected static void tapThrottled(View v) throws InterruptedException {
        Thread.sleep(1100);
        v.performClick();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits for the next screen of this class to be started; others started before it are passed over. */
    protected Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing alert whose title is this. */
    protected static AlertDialog alert(String title) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing support-library alert (update offers, the expired-login prompt). */
    protected static android.support.v7.app.AlertDialog supportAlert() {
        android.support.v7.app.AlertDialog[] found = new android.support.v7.app.AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) found[0] = (android.support.v7.app.AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String message(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
    }

    /** Logs in on the login screen, skipping the bind and password prompts of a user with no phone; returns the token. */
    protected String signIn(String name, String password) throws Exception {
        View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        type(root, R.id.et_username, name);
        type(root, R.id.et_password, password);
        tapThrottled(root.findViewById(R.id.btn_confirm));
        if (server.mobileOf(name).isEmpty()) {
            press(alert("是否绑定手机号？"), DialogInterface.BUTTON_NEGATIVE);
            press(alert("是否修改密码？"), DialogInterface.BUTTON_NEGATIVE);
        }
        started(WebViewActivity.class);
        return SPUtils.getInstance().getString("token");
    }
}
